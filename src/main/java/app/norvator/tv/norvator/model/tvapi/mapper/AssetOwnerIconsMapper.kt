/*
 * Maps each owner icon response to an AssetOwnerIcon with its bg, format and url, keeping list
 * order; an empty input yields an empty list.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AssetOwnerIcon
import app.norvator.tv.norvator.model.tvapi.response.AssetOwnerIconsResponse

object AssetOwnerIconsMapper {
    fun map(source: List<AssetOwnerIconsResponse>): List<AssetOwnerIcon> {
        return source.map { response ->
            with(response) { AssetOwnerIcon(bg, format, url) }
        }
    }
}
