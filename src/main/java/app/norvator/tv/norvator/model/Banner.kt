/*
 * Base for banners; subclasses supply image and click addresses, both nullable.
 */
package app.norvator.tv.norvator.model

/**
 * A banner image with the address it opens when tapped.
 */
abstract class Banner {
    abstract val imageUrl: String?
    abstract val actionUrl: String?
}
