/*
 * Turns discovery row responses into DiscoveryRow models, dropping every entry whose type is null
 * and filling defaults for the other optional fields.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.ClickAction
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.Style
import app.norvator.tv.norvator.model.tvapi.response.DiscoveryRowResponse

object DiscoveryMapper {
    fun map(source: List<DiscoveryRowResponse>) =
            source.filter { it.type != null }.map {
                // The type assertion cannot fail because of the filter above. A null hideTitle
                // counts as false and is inverted, so it gives true. A null refresh becomes -1.
                DiscoveryRow(
                        it.title,
                        it.type!!,
                        it.imageType ?: AdapterImageType.UNDEFINED,
                        it.query,
                        ClickAction.parse(it.clickAction),
                        !(it.hideTitle ?: false),
                        Style.parse(it.style),
                        it.refresh ?: -1
                )
            }.toList()
}
