/*
 * Describes an ad placement by its source string and maps it to a banner parameter string. The
 * companion constants list the source values. getParameter resolves the parameter, and the two
 * predicates classify the banner size from the source.
 */
package app.norvator.tv.norvator.model

class AdType(var source: String = NONE) {

    val TOP_BANNER = "MobileDevice.Top.Banner"
    val SMALL_BANNER = "MobileDevice.Small.Banner"
    val PORT_SPLASH_PARAMETER = "MobileDevice.Port.Splash.Banner"
    val LAND_SPLASH_PARAMETER = "MobileDevice.Land.Splash.Banner"

    /**
     * Compares only the source strings, so two instances with the same source are equal here.
     */
    fun equal(adType: AdType) = source == adType.source

    /**
     * Only SPLASH depends on orientation, for example AdType(SPLASH).getParameter(true) gives
     * LAND_SPLASH_PARAMETER. Every other source, including NONE, gives TOP_BANNER.
     */
    fun getParameter(isLand: Boolean = false) = when (source) {
        SPLASH -> if (isLand) LAND_SPLASH_PARAMETER else PORT_SPLASH_PARAMETER
        else -> TOP_BANNER
    }

    fun isNormalSizeBanner(): Boolean = source == NONE || (getParameter(false) != SMALL_BANNER)

    /**
     * True for every source except SPLASH.
     */
    fun isNotFullScreenBanner(): Boolean = (source == NONE) || (source != SPLASH)

    companion object {

        const val NONE = ""
        const val HOME = "home"

        const val VOD_MOVIES = "movies"
        const val VOD_SERIES = "series"

        const val COLLECTIONS = "collections"
        const val ASSETS = "assets"

        const val SPLASH = "splash"

        const val REPLAY = "replay"

        const val TV_GUIDE = "guide"
        const val TV = "tv_"
        const val ONDEMAND = "ondemand"
    }

    override fun toString(): String {
        return source
    }
}
