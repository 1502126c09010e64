/*
 * Stores the login token and the chosen profile under fixed keys, and keeps the PIN unlock in
 * memory only. Writes are internal to the module, while isActive and the readers serve screens and
 * policies.
 */
package app.norvator.tv.norvator.ds.providers

import android.content.SharedPreferences

/**
 * The logged-in session, kept in the app's preferences: the login token the TV API server gave,
 * the household member (profile) chosen and whether the parental PIN is unlocked.
 */
class Session internal constructor(private val prefs: SharedPreferences) {

    /** The saved login token, or null when nobody is logged in. */
    fun savedLogin(): String? = prefs.getString(KEY_TOKEN, null)

    /**
     * Logged in exactly when a token is stored.
     */
    fun isActive(): Boolean = savedLogin() != null

    /** Logged in, so pushed messages for the account may be shown. */
    fun isReady(): Boolean = isActive()

    /** Pushed notifications are held back while the user has switched them off. */
    fun isSuppressed(): Boolean = prefs.getBoolean(KEY_SUPPRESSED, false)

    /**
     * Without a stored profile, including after clear, the id is DEFAULT_PROFILE "0".
     */
    fun profileId(): String = prefs.getString(KEY_PROFILE, DEFAULT_PROFILE) ?: DEFAULT_PROFILE

    fun getChannelName(): String = "Norvator TV"

    /**
     * Not persisted: every new process starts with the PIN locked.
     */
    var isPinUnlocked: Boolean = false

    /**
     * Writes token and profile together, so a login always resets the profile to the given one,
     * "0" by default.
     */
    internal fun save(token: String, profileId: String = DEFAULT_PROFILE) {
        prefs.edit().putString(KEY_TOKEN, token).putString(KEY_PROFILE, profileId).apply()
    }

    internal fun selectProfile(profileId: String) {
        prefs.edit().putString(KEY_PROFILE, profileId).apply()
    }

    internal fun clear() {
        // Token and profile go, but the notification switch is kept.
        prefs.edit().remove(KEY_TOKEN).remove(KEY_PROFILE).apply()
        isPinUnlocked = false
    }

    companion object {
        private const val KEY_TOKEN = "session.token"
        private const val KEY_PROFILE = "session.profile"
        private const val KEY_SUPPRESSED = "session.notificationsSuppressed"
        const val DEFAULT_PROFILE = "0"
    }
}
