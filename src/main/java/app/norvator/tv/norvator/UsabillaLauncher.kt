/*
 * Keeps only whether start has been called; isEnabled reports that flag, so it stays false until
 * start runs.
 */
package app.norvator.tv.norvator

import android.app.Activity
import android.app.Application
import androidx.fragment.app.FragmentManager

/**
 * In-app feedback forms. The feedback SDK is not part of this build, so no form is ever pending.
 */
object UsabillaLauncher {
    private var started = false

    fun start(application: Application, debug: Boolean) {
        started = true
    }

    fun isEnabled(): Boolean = started

    fun pendingFeedback(): String? = null

    fun show(activity: Activity, fragmentManager: FragmentManager) {}
}
