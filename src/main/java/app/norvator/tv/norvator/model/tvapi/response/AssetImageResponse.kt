/*
 * Describes one asset image from JSON, with Gson decoding type and size into their enums beside
 * the image URL.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.AssetImageSize
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import com.google.gson.annotations.SerializedName

data class AssetImageResponse(
    @SerializedName("type") val type: AssetImageType,
    @SerializedName("size") val size: AssetImageSize,
    @SerializedName("url") val url: String,
)
