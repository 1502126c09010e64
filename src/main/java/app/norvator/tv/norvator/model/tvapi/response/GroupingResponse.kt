/*
 * One grouping option as a label paired with its value string.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class GroupingResponse(
    @SerializedName("label") val label: String,
    @SerializedName("value") val value: String
)
