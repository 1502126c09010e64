/*
 * Holds an asset's title and label, read from JSON keys of the same name.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class AssetInfoResponse(
    @SerializedName("title") val title: String,
    @SerializedName("label") val label: String,
)
