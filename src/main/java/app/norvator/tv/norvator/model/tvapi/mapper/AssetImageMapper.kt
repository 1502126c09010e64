/*
 * Turns a list of image responses into AssetImage values one for one, keeping each type, size and
 * url and the list order.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.response.AssetImageResponse

object AssetImageMapper {
    fun map(source: List<AssetImageResponse>): List<AssetImage> {
        return source.map { response ->
            with(response) { AssetImage(type, size, url) }
        }
    }
}
