/*
 * Starts LoginActivity for a result under REQUEST_LOGIN. It can start it from the Activity context
 * an instance holds, or from an activity passed to the companion. The companion also answers
 * device questions by delegating to Google Play services, the cast holder and DisplayUtils.
 */
package app.norvator.tv.norvator.tvapi.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import androidx.annotation.DimenRes
import app.norvator.tv.norvator.common.ui.DisplayUtils
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.playback.chromecast.ChromecastHolder
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Takes the user to the login screen, and tells what the device can do (Google Play services,
 * Cast, tablet layout).
 */
class AuthNavigator(private val context: Context) {

    /**
     * Does nothing when the context is not an Activity, for example an application context.
     */
    fun navigateToLogin() {
        (context as? Activity)?.let { navigateToLogin(it) }
    }

    companion object {
        /**
         * Callers match this code in onActivityResult to recognise the login result.
         */
        const val REQUEST_LOGIN = 5

        fun create(context: Context) = AuthNavigator(context)

        fun navigateToLogin(activity: Activity) = LoginActivity.startLoginForResult(activity, REQUEST_LOGIN)

        /** Whether Google Play services run on this device. */
        fun isPlayServicesAvailable(context: Context): Boolean =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

        /**
         * Cast counts as available as soon as ChromecastHolder holds a cast context.
         */
        fun isCastAvailable(context: Context): Boolean = ChromecastHolder.castContext != null

        fun isTablet(context: Context): Boolean = DisplayUtils.isTablet(context)

        /**
         * A base and pbase of 1 return the fraction itself; for example, 50% reads as 0.5.
         */
        fun getFraction(resources: Resources, @DimenRes id: Int): Float = resources.getFraction(id, 1, 1)
    }
}
