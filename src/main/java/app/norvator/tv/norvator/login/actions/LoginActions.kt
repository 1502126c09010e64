/*
 * Declares the callbacks a login flow needs, plus the result code and extra through which a login
 * screen reports the device limit.
 */
package app.norvator.tv.norvator.login.actions

import app.norvator.tv.norvator.model.login.PairHash

/**
 * What a login flow asks of the screen it runs on.
 */
interface LoginActions {
    fun setLoading(loading: Boolean)
    fun showError()
    fun onDismiss()
    fun onPairHashReceived(pairHash: PairHash)
    fun onLoggedIn()

    companion object {
        /** The result of a login screen whose login needs a device removed first. */
        const val RESULT_DEVICE_LIMIT = android.app.Activity.RESULT_FIRST_USER + 1
        const val EXTRA_PAIR_HASH = "pairHash"
    }
}
