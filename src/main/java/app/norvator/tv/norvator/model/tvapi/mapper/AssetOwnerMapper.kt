/*
 * Maps each owner response to an AssetOwner, copying id and name and converting its icon list
 * through AssetOwnerIconsMapper, so order is kept at both levels.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.response.AssetOwnerResponse

object AssetOwnerMapper {
    fun map(source: List<AssetOwnerResponse>): List<AssetOwner> {
        return source.map { response ->
            with(response) { AssetOwner(id, name, AssetOwnerIconsMapper.map(icons)) }
        }
    }
}
