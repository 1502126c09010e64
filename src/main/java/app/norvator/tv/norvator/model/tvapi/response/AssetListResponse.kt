/*
 * Holds a list of short asset entries plus an optional nextAsset string and an optional
 * seriesGrouped flag.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class AssetListResponse(
    @SerializedName("nextAsset") val nextAsset: String?,
    @SerializedName("assets") val assets: List<ShortAssetResponse>,
    @SerializedName("seriesGrouped") val seriesGrouped: Boolean?
)
