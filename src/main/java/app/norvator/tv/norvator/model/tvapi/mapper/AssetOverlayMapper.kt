/*
 * Turns a list of overlay responses into AssetOverlay values one for one, keeping the x and y
 * values, url and list order.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AssetOverlay
import app.norvator.tv.norvator.model.tvapi.response.AssetOverlayResponse

object AssetOverlayMapper {
    fun map(source: List<AssetOverlayResponse>): List<AssetOverlay> {
        return source.map { response ->
            with(response) { AssetOverlay(x, y, url) }
        }
    }
}
