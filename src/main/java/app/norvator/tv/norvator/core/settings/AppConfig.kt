/*
 * Loads a properties asset once, at construction, and exposes its entries as typed values, with
 * JVM system properties taking precedence. It also tracks the current activity through a weak
 * reference.
 */
package app.norvator.tv.norvator.core.settings

import android.app.Activity
import android.app.Application
import java.lang.ref.WeakReference
import java.util.Properties
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's settings, read from assets/app_config.properties. A system property of the same name
 * overrides a value, so a run can point the app at another server.
 */
@Singleton
class AppConfig @Inject constructor(context: Application) {

    private val properties = Properties().apply {
        // Reads the asset once; if it is missing, assets.open throws and construction fails.
        context.assets.open(FILE).use { load(it) }
    }

    /**
     * The lookup order is the system property, then the file, then the empty string.
     */
    private fun value(name: String): String = System.getProperty(name) ?: properties.getProperty(name, "")

    /**
     * Only "true", in any case, gives true; a missing or different value gives false.
     */
    private fun flag(name: String): Boolean = value(name).toBoolean()

    /** Base address of the TV API server, ending with "/". */
    val tvApiBaseUrl: String get() = value("tvApiBaseUrl").let { if (it.endsWith("/")) it else "$it/" }

    /** The TV portal's start page (FullscreenActivity): the setting, taken relative to tvApiBaseUrl. */
    val portalUrl: String get() = java.net.URI(tvApiBaseUrl).resolve(value("portalUrl")).toString()

    val isStatsEnabled get() = flag("statsEnabled")
    val isFcmEnabled get() = flag("fcmEnabled")
    val isEmpEnabled get() = flag("empEnabled")
    val isUsabillaEnabled get() = flag("usabillaEnabled")
    val isAnalyticsEnabled get() = flag("analyticsEnabled")

    val isLoginPromptEnabled get() = flag("loginPromptEnabled")
    val isLocationRequired get() = flag("locationRequired")

    /** Whether the login screen may be left without logging in. */
    val isCancelable get() = flag("loginCancelable")

    fun getCastReceiverApplicationId(): String = value("castReceiverApplicationId")

    /**
     * A value such as "account/new" becomes tvApiBaseUrl followed by that text. An empty value
     * stays empty, and a value containing "://" is used as it is.
     */
    fun getCreateAccountUrl(): String = page("createAccountUrl")
    fun getForgottenPasswordUrl(): String = page("forgottenPasswordUrl")

    /** A web page's address; a relative one is a page of the TV API server. */
    private fun page(name: String): String = value(name).let { if (it.isEmpty() || it.contains("://")) it else tvApiBaseUrl + it }

    /**
     * Weak, so a destroyed activity can still be garbage-collected.
     */
    private var currentActivity: WeakReference<Activity>? = null

    /** The resumed activity, or null between a pause and the next resume. */
    fun getCurrentActivity(): Activity? = currentActivity?.get()

    fun setCurrentActivity(activity: Activity?) {
        // Passing null clears the current activity.
        currentActivity = activity?.let { WeakReference(it) }
    }

    companion object {
        /**
         * The name of the properties asset that is read at construction.
         */
        const val FILE = "app_config.properties"
    }
}
