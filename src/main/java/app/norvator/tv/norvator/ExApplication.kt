/*
 * Sets up process-wide state when the app starts and follows every activity through its lifecycle.
 * onCreate builds the dependency component that the companion getters read, so those getters fail
 * if used before it runs. It then turns on reporting and analytics by settings, sends RxJava
 * errors to the thread's uncaught-exception handler, and registers the process lifecycle
 * observers. Resumed activities are tracked as screens and, unless exempt, listen for the local
 * "re-login" broadcast, which opens the login screen once until onLoginCompleted clears the flag.
 * A stamp counter lets each activity detect a session change and recreate itself.
 */
package app.norvator.tv.norvator

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.norvator.tv.norvator.agama.AgamaSessionManager
import app.norvator.tv.norvator.common.RedirectExemptScreens
import app.norvator.tv.norvator.common.AppLifeAwareDataChangeHandler
import app.norvator.tv.norvator.common.ui.DisplayUtils
import app.norvator.tv.norvator.common.viewmodel.AppViewModelFactory
import app.norvator.tv.norvator.common.viewmodel.ViewStore
import app.norvator.tv.norvator.core.OkHttpClientFactory
import app.norvator.tv.norvator.core.settings.AppConfig
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.engagement.prompt.EngagementTracker
import app.norvator.tv.norvator.error_reporter.ErrorReporter
import app.norvator.tv.norvator.introduction.IntroductionActivity
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.login.login_types.norvator.LoginBaseActivity
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.model.tvapi.response.AgamaConfig
import app.norvator.tv.norvator.playback.chromecast.ChromecastHolder
import app.norvator.tv.norvator.startup.AppStartTracker
import app.norvator.tv.norvator.stats.errors.NetworkErrorHandler
import app.norvator.tv.norvator.stats.errors.ReporterNorvatorHandler
import app.norvator.tv.norvator.tvapi.TvApiClient
import app.norvator.tv.norvator.webpage.WebPageActivity

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins

import nl.wellaria.tnd.BuildConfig

import retrofit2.HttpException

class ExApplication : Application(), Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    companion object {

        private const val TAG = "ExApplication"

        /** The application's shared members, as the screens reach them. */
        val accessor get() = this

        /**
         * Set once in onCreate; dataProvider, settings, viewStore and session all read through it,
         * so reading any of them earlier throws UninitializedPropertyAccessException.
         */
        lateinit var component: ExApplicationComponent
            private set

        @JvmStatic
        val dataProvider: DataProvider
            get() = component.dataProvider()

        @JvmStatic
        val settings: AppConfig
            get() = component.settings()

        /**
         * Built or dropped only by applyConfig; stays null until a config arrives while agama is
         * enabled.
         */
        @JvmStatic
        var agamaSessionManager: AgamaSessionManager? = null

        lateinit var viewModelFactory: AppViewModelFactory
            private set

        val viewStore: ViewStore
            get() = component.viewStore()

        val session get() = dataProvider.session()

        /**
         * Remembers the runnable last registered on the agama dispatcher, so the next config can
         * unregister it first and at most one registered from here stays active.
         */
        private var agamaRunnable: Runnable? = null

        /**
         * Activities started with an older stamp get recreated, see [recreateIfStale].
         */
        var recreateStamp: Int = 0

        /**
         * Set while a re-login redirect is being handled, so only one activity starts the login screen.
         */
        var redirectIsBeingHandled: Boolean = false

        @JvmStatic
        fun recreateActivities() {
            // Only the counter changes here; each activity that saved the old value recreates on
            // its next recreateIfStale check, e.g. a saved 3 against a current 4.
            ++recreateStamp
            Log.i(TAG, "recreate suspended activities")
        }

        /**
         * A login finished: a later re-login broadcast may open the login screen again, and the
         * open screens reload with the new session.
         */
        @JvmStatic
        fun onLoginCompleted() {
            redirectIsBeingHandled = false
            recreateActivities()
        }

        fun trackEngagement(activity: Activity) = (activity.application as ExApplication).trackEngagement(activity)

        /**
         * The session manager and HTTP clients are reset before the recreate, so the new activity
         * builds on fresh clients. The recreate is posted through a Handler on the calling
         * thread's looper, so it runs after the current call returns; that thread must have a
         * Looper.
         */
        fun recreateActivity(activity: Activity) {
            dataProvider.sessionManager().reset()
            OkHttpClientFactory.reset()
            TvApiClient.reset()

            Handler().post(RecreateActivityRunnable(activity))
        }

        /**
         * Any mismatch, older or newer, triggers recreation; the true result tells the caller its
         * activity is about to be recreated.
         */
        fun recreateIfStale(activity: Activity, recreateStamp: Int): Boolean {
            if (recreateStamp != this.recreateStamp) {
                Log.i(TAG, "will recreate activity $activity")
                recreateActivity(activity)
                return true
            }
            return false
        }

        /**
         * A null config is ignored, leaving the current manager and registered runnable in place.
         * A non-null one is applied at once and also registered on the dispatcher, replacing the
         * earlier runnable so only the newest config is reapplied there.
         */
        fun onConfigReceived(config: AgamaConfig?) {
            if (config != null) {
                applyConfig(config)
                dataProvider.agamaDispatcher().unregister(agamaRunnable)
                val runnable = ApplyConfigRunnable(config)
                agamaRunnable = runnable
                dataProvider.agamaDispatcher().register(runnable)
            }
        }

        private fun applyConfig(config: AgamaConfig) {
            // Traced cases: enabled with no manager creates one; enabled with a manager keeps the
            // existing one even if the config differs; disabled clears it to null.
            if (agamaSessionManager == null && dataProvider.agama().isEnabled) {
                agamaSessionManager = AgamaSessionManager(config, DisplayUtils.deviceInfo(component.appContext()))
            } else if (!dataProvider.agama().isEnabled) {
                agamaSessionManager = null
            }
        }

        private class RecreateActivityRunnable(private val activity: Activity) : Runnable {
            override fun run() {
                activity.recreate()
            }
        }

        private class ApplyConfigRunnable(private val config: AgamaConfig) : Runnable {
            override fun run() {
                applyConfig(config)
            }
        }
    }

    /**
     * Runs before onCreate, so vector resources are enabled before any activity inflates views.
     */
    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /**
     * Set on every onActivityStarted and cleared only in onActivityDestroyed, so it can still
     * point to a stopped activity.
     */
    var currentStartedActivity: Activity? = null
        private set

    /**
     * Copy of dataProvider taken in onCreate; the lifecycle callbacks use it, so they depend on
     * onCreate having run.
     */
    private lateinit var dp: DataProvider

    override fun onCreate() {
        super.onCreate()

        component = createComponent()
        dp = dataProvider
        // The build type is "release", so each check below depends only on its settings flag.
        val crashlyticsCollectionEnabled = BuildConfig.BUILD_TYPE != "dev"
        // The branches are else-if, so when stats is on, FcmHelper is not initialized even if its
        // flag is set.
        if (settings.isStatsEnabled && crashlyticsCollectionEnabled) {
            FirebaseApp.initializeApp(this)
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(crashlyticsCollectionEnabled)
        } else if (settings.isFcmEnabled && crashlyticsCollectionEnabled) {
            FcmHelper.init(this)
        }

        if (settings.isEmpEnabled && crashlyticsCollectionEnabled) {
            EmpHelper.init(this)
        }

        if (settings.isUsabillaEnabled) {
            UsabillaLauncher.start(this, false)
        }

        if (settings.isAnalyticsEnabled && crashlyticsCollectionEnabled) {
            Analytics.init(this)
            Analytics.start(this)
        }

        //Load the Emp Com library
        System.loadLibrary("empcomm-combined")

        // Registered only after component and dp are assigned, since every callback reads them.
        registerActivityLifecycleCallbacks(this)
        registerLifecycleObservers()
        AppStartTracker.start()

        initRxErrorHandler()

        viewModelFactory = AppViewModelFactory()

        ChromecastHolder.attach(this, dp)
    }

    private fun createComponent(): ExApplicationComponent =
            DaggerExApplicationComponent.builder()
                    .exApplicationModule(ExApplicationModule(this))
                    .build()

    private fun initRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(RxErrorConsumer.instance)
    }

    /**
     * Unwraps an UndeliverableException to its cause, drops HTTP 302 errors, and hands the rest to
     * the current thread's uncaught-exception handler; if that lookup returns null, the error goes
     * nowhere.
     */
    private class RxErrorConsumer : Consumer<Throwable> {

        companion object {
            val instance = RxErrorConsumer()
        }

        override fun accept(e: Throwable) {
            var error = e
            if (error is UndeliverableException) {
                // A cause-less UndeliverableException is forwarded as itself.
                if (error.cause != null)
                    error = error.cause as Throwable
            }
            // A 302 is checked after unwrapping, so it is also dropped when it arrives wrapped.
            if (error is HttpException && error.code() == 302) return

            val thread = Thread.currentThread()
            val uncaughtExceptionHandler = thread.uncaughtExceptionHandler
            uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), error)
        }
    }

    private fun registerLifecycleObservers() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(component.lifecycleObserver())
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifeAwareDataChangeHandler)
        ProcessLifecycleOwner.get().lifecycle.addObserver(ReporterNorvatorHandler)
        ProcessLifecycleOwner.get().lifecycle.addObserver(NetworkErrorHandler.create(this))
    }

    /**
     * Attached as soon as the base context exists, earlier than onCreate.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        ErrorReporter.attach(this)
    }

    /**
     * With stats disabled, null is passed, so the provider holds no activity at all.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (settings.isStatsEnabled) {
            dp.attachActivity(activity)
        } else {
            dp.attachActivity(null)
        }
    }

    /**
     * Screens with an empty pageName are neither tracked nor reported; activities that are not
     * TrackedScreen only log an error. Exempt screens return before the data-change timer starts
     * and before the receiver is registered.
     */
    override fun onActivityResumed(activity: Activity) {
        component.appConfig().setCurrentActivity(activity)

        if (activity is TrackedScreen) {
            if (!TextUtils.isEmpty(activity.pageName)) {
                dp.tracker().onScreenResumed(activity, activity.pageName)
                dp.tracker().trackScreen(activity.pageName, activity.trackingParams)
            }
        } else {
            reportMissingEngagement(activity)
        }
        Log.v("DataChangeService", "onActivityResumed: " + activity.javaClass.toString())
        if (isRedirectExempt(activity)) return
        AppLifeAwareDataChangeHandler.startTimer()

        redirectReceiver.setCurrentActivity(activity)
        // Registered on each resume and removed on pause, so only the resumed activity receives
        // "re-login".
        LocalBroadcastManager.getInstance(activity).registerReceiver(redirectReceiver, IntentFilter("re-login"))
    }

    /**
     * Mirrors onActivityResumed: current activity cleared, screen paused in the tracker, and
     * exempt screens skip unregistering because they never registered.
     */
    override fun onActivityPaused(activity: Activity) {
        component.appConfig().setCurrentActivity(null)
        if (activity is TrackedScreen) {
            dp.tracker().onScreenPaused(activity, activity.pageName)
        } else {
            reportMissingEngagement(activity)
        }
        Log.v("DataChangeService", "onActivityPaused: " + activity.javaClass.toString())

        if (isRedirectExempt(activity)) return
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(redirectReceiver)
    }

    /**
     * Engagement is checked on every start, not only the first one of an activity.
     */
    override fun onActivityStarted(activity: Activity) {
        currentStartedActivity = activity
        trackEngagement(activity)
    }

    private fun isRedirectExempt(activity: Activity): Boolean {
        return RedirectExemptScreens.isIgnored(activity) ||
                activity is SplashActivity
    }

    /**
     * Also exempts intro and web pages; the final AppCompatActivity check means the cast in
     * trackEngagement cannot fail.
     */
    private fun shouldSkipEngagement(activity: Activity): Boolean {
        val policy = component.redirectPolicy()
        return !policy.isAllowed(dp) ||
                activity is IntroductionActivity ||
                activity is WebPageActivity ||
                isRedirectExempt(activity) ||
                activity !is AppCompatActivity
    }

    private fun reportMissingEngagement(activity: Activity) {
        Log.e(TAG, "Activity: $activity must implement StatsEngagement !!!")
    }

    private fun trackEngagement(activity: Activity) {
        if (shouldSkipEngagement(activity)) return
        val ca = activity as AppCompatActivity
        EngagementTracker(ca, component.redirectPolicy()).track()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when the destroyed activity is the one last started, so a newer one stays.
        if (currentStartedActivity === activity) currentStartedActivity = null
        // Drops the receiver's reference so a later broadcast cannot start login from a destroyed
        // activity.
        redirectReceiver.clearIfCurrent(activity)
    }

    private val redirectReceiver = ReLoginReceiver()

    /**
     * One instance is shared by all activities and holds whichever activity was resumed last.
     */
    private class ReLoginReceiver : BroadcastReceiver() {
        private var currentActivity: Activity? = null

        fun setCurrentActivity(activity: Activity) {
            currentActivity = activity
        }

        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "Received re-login")
            // A null current activity also yields null here; login starts only for a non-null
            // activity that is not LoginBaseActivity, and only while no redirect is already in
            // progress.
            val activity = currentActivity.takeIf { it == null || it !is LoginBaseActivity && !redirectIsBeingHandled }
            if (activity != null) {
                // The flag is set before login starts, so further broadcasts do nothing until
                // onLoginCompleted resets it; the request code is 1.
                redirectIsBeingHandled = true
                LoginActivity.startLoginForResult(activity, 1)
            }
        }

        // Compares with equals, and only clears when the destroyed activity is the one stored, so
        // a newer resumed activity keeps its place.
        fun clearIfCurrent(activity: Activity) {
            if (currentActivity == activity)
                currentActivity = null
        }
    }
}
