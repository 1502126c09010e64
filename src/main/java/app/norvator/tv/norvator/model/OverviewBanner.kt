package app.norvator.tv.norvator.model

/**
 * A banner delivered by the ad server for an overview page.
 */
data class OverviewBanner(
    val bannerId: String,
    override val imageUrl: String?,
    override val actionUrl: String?
) : Banner()
