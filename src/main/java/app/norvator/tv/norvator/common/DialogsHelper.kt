/*
 * Two dialog button actions that go through the data provider: retrying the connection, and
 * opening the environment's base address with an ACTION_VIEW intent, which throws if no app can
 * handle it.
 */
package app.norvator.tv.norvator.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.norvator.tv.norvator.ds.providers.DataProvider

object DialogsHelper {
    /** Asks what failed for want of the server to try again. */
    fun retry(activity: Activity, dp: DataProvider) = dp.getConnectionController().retry()

    /** Opens the operator's website, the TV API server's address. */
    fun openWebsite(activity: Activity, dp: DataProvider) =
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(dp.environment().baseUrl)))
}
