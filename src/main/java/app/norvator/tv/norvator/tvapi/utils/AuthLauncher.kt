/*
 * Keeps a weak reference to the screen attached last and opens login from it on demand, so holding
 * the screen never keeps it alive.
 */
package app.norvator.tv.norvator.tvapi.utils

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The screen that login is opened from when the session needs it.
 */
object AuthLauncher {
    /**
     * Each attach replaces the previous screen, so only the latest one can launch login.
     */
    private var activity: WeakReference<Activity>? = null

    fun attach(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    /** Opens the login screen from the attached screen, if it is still there. */
    fun launchLogin() {
        // Does nothing if no screen was attached, the screen was collected, or it is finishing.
        activity?.get()?.takeIf { !it.isFinishing }?.let { AuthNavigator.navigateToLogin(it) }
    }
}
