package app.norvator.tv.norvator.model

/**
 * A banner delivered by the ad server for an overview page; context is what the server asks to
 * be sent back with the request for the next banner.
 */
data class OverviewBanner(
    val bannerId: String,
    override val imageUrl: String?,
    override val actionUrl: String?,
    val context: String? = null
) : Banner()
