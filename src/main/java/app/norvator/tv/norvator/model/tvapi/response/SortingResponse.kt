/*
 * Maps one JSON object with a label and a value, both non-null strings.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class SortingResponse(
    @SerializedName("label")
    val label: String,

    @SerializedName("value")
    val value: String
)
