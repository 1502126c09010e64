/*
 * Implements LoginActions for any activity. Errors show a short toast and keep the screen open; a
 * dismissal, a login or the device limit finishes the activity.
 */
package app.norvator.tv.norvator.login.actions

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import app.norvator.tv.norvator.model.login.PairHash
import nl.wellaria.tnd.R

/**
 * Login actions on an activity. Loading goes through setLoading, showProgress, showLoading and
 * setProgressVisible in turn, so a screen overrides whichever suits it. A login answers the
 * screen's caller: RESULT_OK when logged in, LoginActions.RESULT_DEVICE_LIMIT with the pair hash when
 * a device must be removed first.
 */
open class LoginActivityActions(protected val activity: Activity) : LoginActions {

    override fun setLoading(loading: Boolean) = showProgress(loading)

    open fun showProgress(inProgress: Boolean) = showLoading(inProgress)

    open fun showLoading(show: Boolean) = setProgressVisible(show)

    /**
     * Does nothing by default, so a screen that overrides none of the four methods shows no
     * progress.
     */
    open fun setProgressVisible(visible: Boolean) {}

    override fun showError() {
        Toast.makeText(activity, R.string.pg_server_error, Toast.LENGTH_SHORT).show()
    }

    override fun onDismiss() {
        activity.finish()
    }

    override fun onPairHashReceived(pairHash: PairHash) {
        // The login hub reads this extra back with getSerializableExtra.
        activity.setResult(LoginActions.RESULT_DEVICE_LIMIT, Intent().putExtra(LoginActions.EXTRA_PAIR_HASH, pairHash))
        activity.finish()
    }

    override fun onLoggedIn() {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
