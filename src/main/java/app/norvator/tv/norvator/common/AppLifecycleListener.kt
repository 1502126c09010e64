/*
 * Reacts to the app coming to the foreground: it may open the login screen, then reports
 * engagement for the started activity. Both steps read currentStartedActivity from the
 * application, so the context passed in must be the ExApplication instance or the casts fail.
 */
package app.norvator.tv.norvator.common

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.error_reporter.CrashActivity
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.login.splash.SplashActivity

class AppLifecycleListener(private val applicationContext: Context) : LifecycleObserver {

    private fun isMainScreen(activity: Activity?): Boolean {
        // Login screens count as main screens here; only splash screens, crash screens and
        // non-AppCompat activities are excluded.
        return activity != null && activity is AppCompatActivity && activity !is SplashActivity && activity !is CrashActivity
    }

    private fun isLoginPromptScreen(activity: Activity?): Boolean {
        return activity != null && activity !is LoginActivity && activity !is SplashActivity && activity !is CrashActivity && activity is AppCompatActivity
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        // The login prompt is considered only when the feature is enabled and no session is
        // active; engagement tracking runs either way.
        if (ExApplication.accessor.component.isLoginPromptEnabled() && !ExApplication.accessor.dataProvider.session().isActive()) {
            promptLoginIfNeeded()
        }
        trackCurrentActivity()
    }

    private fun trackCurrentActivity() {
        val activity = (applicationContext as ExApplication).currentStartedActivity
        // The explicit null check lets Kotlin smart-cast activity, which the helper call alone
        // can't provide.
        if (isMainScreen(activity) && activity != null) {
            ExApplication.accessor.trackEngagement(activity)
        }
    }

    private fun promptLoginIfNeeded() {
        val activity = (applicationContext as ExApplication).currentStartedActivity
        if (isLoginPromptScreen(activity) && activity != null) {
            showLogin(activity as AppCompatActivity)
        }
    }

    private fun showLogin(activity: AppCompatActivity) {
        // Nothing is shown when no saved login exists.
        ExApplication.accessor.dataProvider.session().savedLogin() ?: return
        LoginActivity.start(activity)
    }
}
