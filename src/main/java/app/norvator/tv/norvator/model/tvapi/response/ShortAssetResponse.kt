/*
 * Holds the short form of an asset as Gson reads it from a JSON object, with each field bound to
 * the key in its SerializedName annotation.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.AssetType

import com.google.gson.annotations.SerializedName

/**
 * label, desc and deals are nullable, so they hold null when the JSON omits them; images and
 * overlays are non-null lists, and params nests a ShortAssetParamsResponse object.
 */
data class ShortAssetResponse(

    @SerializedName("type")
    val type: AssetType,

    @SerializedName("id")
    val id: String,

    @SerializedName("title")
    val title: String,

    @SerializedName("label")
    val label: String?,

    @SerializedName("desc")
    val desc: String?,

    @SerializedName("images")
    val images: List<AssetImageResponse>,

    @SerializedName("overlays")
    val overlays: List<AssetOverlayResponse>,

    @SerializedName("deals")
    val deals: List<AssetDealResponse>?,

    @SerializedName("params")
    val params: ShortAssetParamsResponse

)
