/*
 * An image placed on an asset tile at one of nine spots, set by a horizontal and a vertical
 * anchor.
 */
package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

data class AssetOverlay(
    val x: AssetOverlayHorizontalPosition,
    val y: AssetOverlayVerticalPosition,
    val url: String
) : Serializable

enum class AssetOverlayHorizontalPosition {
    LEFT,
    CENTER,
    RIGHT
}

enum class AssetOverlayVerticalPosition {
    TOP,
    CENTER,
    BOTTOM
}
