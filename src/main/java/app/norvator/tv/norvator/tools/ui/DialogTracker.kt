/*
 * Hangs one lifecycle observer per dialog on the activity.
 */
package app.norvator.tv.norvator.tools.ui

import android.app.Activity
import android.app.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Dismisses a screen's dialogs when the screen is destroyed, so none outlives it.
 */
object DialogTracker {
    /**
     * An activity that is not a LifecycleOwner gets no observer, so its dialogs are left alone; a
     * dialog that is already closed is not dismissed again.
     */
    fun track(activity: Activity, dialog: Dialog) {
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && dialog.isShowing) dialog.dismiss()
        })
    }
}
