/*
 * Gson reads JSON keys x and y into horizontal and vertical position enums that say where the
 * overlay image at url is placed.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.AssetOverlayHorizontalPosition
import app.norvator.tv.norvator.model.tvapi.AssetOverlayVerticalPosition
import com.google.gson.annotations.SerializedName

data class AssetOverlayResponse(
    @SerializedName("x") val x: AssetOverlayHorizontalPosition,
    @SerializedName("y") val y: AssetOverlayVerticalPosition,
    @SerializedName("url") val url: String,
)
