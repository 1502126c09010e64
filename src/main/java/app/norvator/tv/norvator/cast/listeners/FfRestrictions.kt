/*
 * Carries one flag saying whether fast-forwarding is blocked on the cast stream.
 */
package app.norvator.tv.norvator.cast.listeners

/**
 * Whether the stream on the Cast device may be fast-forwarded.
 */
data class FfRestrictions(private val restricted: Boolean) {
    fun isFfRestricted(): Boolean = restricted
}
