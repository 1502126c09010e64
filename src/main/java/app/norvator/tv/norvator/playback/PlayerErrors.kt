/*
 * Shows a playback error in the DialogsFactory message dialog with an empty title; a null message
 * falls back to the app's unknown-error string.
 */
package app.norvator.tv.norvator.playback

import android.app.Activity
import app.norvator.tv.norvator.common.DialogsFactory
import app.norvator.tv.norvator.ds.providers.DataProvider

/**
 * Shows playback errors on [activity]: the server's message, or the generic one.
 */
class PlayerErrors(private val activity: Activity, private val dataProvider: DataProvider) {
    fun show(message: String?) {
        DialogsFactory.showMessageDialog(activity, true, "", message ?: activity.getString(nl.wellaria.tnd.R.string.unknown_error_message))
    }
}
