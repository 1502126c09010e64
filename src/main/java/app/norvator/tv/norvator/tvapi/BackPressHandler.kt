/*
 * Returning false lets the screen handle Back as usual.
 */
package app.norvator.tv.norvator.tvapi

/**
 * A fragment that takes Back itself before its screen does; true when it did.
 */
interface BackPressHandler {
    fun handleBackPressed(): Boolean
}
