package app.norvator.tv.norvator.model

import java.io.Serializable

/**
 * A subscription offer that the self-care page opens on; url is the page to load.
 */
class SubscriptionElement(val id: String, val url: String) : Serializable
