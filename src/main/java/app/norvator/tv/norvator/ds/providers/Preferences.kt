/*
 * Reads and writes single keys in the shared preferences file, each write going through apply,
 * which updates memory at once and disk later.
 */
package app.norvator.tv.norvator.ds.providers

import android.content.SharedPreferences

/**
 * Small values the app keeps between runs: the parental-PIN lock, the push token and its state.
 */
class Preferences internal constructor(private val prefs: SharedPreferences) {

    fun wrongPinCount(): Int = prefs.getInt("pin.wrongCount", 0)

    /**
     * Reads the count and writes it plus one, so 2 becomes 3; resetWrongPinCount sets it back to
     * 0.
     */
    fun increaseWrongPinCount() = prefs.edit().putInt("pin.wrongCount", wrongPinCount() + 1).apply()

    fun resetWrongPinCount() = prefs.edit().putInt("pin.wrongCount", 0).apply()

    /** When the PIN was locked after too many wrong tries, in epoch milliseconds. */
    fun pinLockTime(): Long = prefs.getLong("pin.lockTime", 0L)

    /**
     * Stamps the current time; pinLockTime reads 0 until this is first called.
     */
    fun savePinLockTime() = prefs.edit().putLong("pin.lockTime", System.currentTimeMillis()).apply()

    fun setFcmToken(token: String) = prefs.edit().putString("fcm.token", token).apply()

    fun fcmToken(): String? = prefs.getString("fcm.token", null)

    fun setInstanceId(id: String) = prefs.edit().putString("fcm.instanceId", id).apply()

    fun setTokenSent(sent: Boolean) = prefs.edit().putBoolean("fcm.tokenSent", sent).apply()

    /**
     * The first call creates and stores a random UUID; every later call returns that same id.
     */
    fun deviceId(): String = prefs.getString("device.id", null)
        ?: java.util.UUID.randomUUID().toString().also { prefs.edit().putString("device.id", it).apply() }
}
