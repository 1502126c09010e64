/*
 * Watches connectivity while the app is in the foreground and sends every detected loss to one
 * shared reaction. Subclasses register their platform listener on lifecycle resume and drop it on
 * pause, and call showNoConnection when they see no network. create picks the subclass by API
 * level. The shared reaction first notifies the splash screen, if that is the current activity,
 * and then opens the no-connection screen.
 */
package app.norvator.tv.norvator.stats.errors

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.no_connection.NoConnectionActivity

abstract class NetworkErrorHandler(private val application: ExApplication) :
    LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    abstract fun registerCallback()

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    abstract fun unregisterCallback()


    /**
     * When no activity is started, the no-connection screen is launched from the application
     * context instead.
     */
    protected fun showNoConnection() {
        if (application.currentStartedActivity is SplashActivity) {
            (application.currentStartedActivity as SplashActivity).onNoConnection()
        }
        NoConnectionActivity.start(application.currentStartedActivity ?: application.applicationContext)
    }

    companion object {

        @JvmStatic
        fun create(application: ExApplication): NetworkErrorHandler {
            var networkErrorHandler: NetworkErrorHandler? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val connectivityManager: ConnectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                networkErrorHandler = NetworkErrorHandlerImpApi24(application, connectivityManager)
            }
            // This is still null only below API 24, so those devices get the broadcast-based
            // handler.
            if (networkErrorHandler == null)
                networkErrorHandler = NetworkErrorHandlerImpApi19(application, application.applicationContext)
            return networkErrorHandler
        }
    }
}
