/*
 * A single lookup from a key to its string value.
 */
package app.norvator.tv.norvator.settings

/**
 * Settings the app reads from a remote configuration service.
 */
interface RemoteConfigProvider {
    fun getString(key: String): String
}
