package app.norvator.tv.norvator.ds.models.channel

/**
 * Channel image addresses.
 */
object UViewChannel {
    /**
     * The icon address as the channel gives it.
     */
    @JvmStatic
    fun getUrlToImageForChannel(iconUrl: String): String = iconUrl
}
