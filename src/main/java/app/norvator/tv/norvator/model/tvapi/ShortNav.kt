/*
 * Navigation entry passed to ShortAsset with type NAV and a description that is always null. It
 * keeps component, source, component title, params and internal title as its own properties.
 */
package app.norvator.tv.norvator.model.tvapi

class ShortNav(
    id: String,
    title: String,
    images: List<AssetImage>,
    overlays: List<AssetOverlay>,
    deals: List<AssetDeal>?,
    seriesId: String?,
    seriesSeason: String?,
    seriesEpisode: Int?,
    val component: String?,
    val source: String?,
    label: String?,
    val componentTitle: String?,
    val params: NavAssetsParams?,
    val internalTitle: String?
) : ShortAsset(
    id = id, assetType = AssetType.NAV, title = title, label = label, description = null, images = images,
    overlays = overlays, deals = deals, seriesId = seriesId, seriesSeason = seriesSeason,
    seriesEpisode = seriesEpisode
)
