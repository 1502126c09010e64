/*
 * Immutable description of one discovery row; DiscoveryRowType says whether it lists assets or
 * shows a banner.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * One row of a discovery page.
 */
data class DiscoveryRow(
    val title: String,
    val type: DiscoveryRowType,
    val imageType: AdapterImageType,
    val query: String,
    val clickAction: ClickAction,
    val showTitle: Boolean,
    val style: Style,
    val refresh: Int
)

enum class DiscoveryRowType {
    ASSETS,
    BANNER
}
