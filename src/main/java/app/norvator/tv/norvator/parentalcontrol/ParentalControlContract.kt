/*
 * Wraps the parental PIN screen as an activity-result contract: createIntent keeps the request's
 * actions, and parseResult runs one of them and forgets it. Only one request is held, so each
 * launch must get its result before the next one starts.
 */
package app.norvator.tv.norvator.parentalcontrol

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.norvator.tv.norvator.ds.models.listeners.RequestActions

/**
 * Asks for the parental PIN, then runs the granted or denied action of the request.
 */
class ParentalControlContract : ActivityResultContract<RequestActions, Boolean>() {

    private var pending: RequestActions? = null

    override fun createIntent(context: Context, input: RequestActions): Intent {
        pending = input
        return ParentalPinActivity.Launcher.createIntent(context)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        val granted = resultCode == Activity.RESULT_OK
        // Any result other than RESULT_OK, a cancel included, counts as denied, and onDenied may
        // be null.
        pending?.let { if (granted) it.onGranted.run() else it.onDenied?.run() }
        pending = null
        return granted
    }
}
