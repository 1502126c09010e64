/*
 * One predicate that spares the crash and no-connection screens from redirects.
 */
package app.norvator.tv.norvator.common

import android.app.Activity
import app.norvator.tv.norvator.error_reporter.CrashActivity
import app.norvator.tv.norvator.no_connection.NoConnectionActivity

/**
 * Screens that the app never redirects away from (to log in again, say).
 */
object RedirectExemptScreens {
    /**
     * An is check, so subclasses of either screen count too.
     */
    fun isIgnored(activity: Activity): Boolean = activity is CrashActivity || activity is NoConnectionActivity
}
