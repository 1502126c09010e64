/*
 * Takes an intent's data URI and, only for the http or https scheme, starts WebPageActivity with
 * it and the shouldHandleByOpenX flag. An intent without data, or with any other scheme, does
 * nothing.
 */
package app.norvator.tv.norvator.webpage

import android.app.Activity
import android.content.Intent
import app.norvator.tv.norvator.ds.providers.DataProvider

/**
 * Opens the web address an intent carries in the in-app web page; other links are left alone.
 */
class WebPageLauncher(private val activity: Activity, private val dataProvider: DataProvider) {

    fun launch(intent: Intent, shouldHandleByOpenX: Boolean = false) {
        val uri = intent.data ?: return
        if (uri.scheme == "http" || uri.scheme == "https") {
            WebPageActivity.start(activity, uri.toString(), shouldHandleByOpenX)
        }
    }
}
