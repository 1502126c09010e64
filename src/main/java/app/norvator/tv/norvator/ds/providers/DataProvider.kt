/*
 * Builds and holds the app-wide services from the Application, its config, translator and
 * analytics, handing every screen the same instances. A single shared-preferences file backs both
 * Session and Preferences, and the saved login feeds the HTTP client's token and every
 * RequestsHelper. The TvApiClient is built lazily and dropped by SessionManager or by the client's
 * reset hook, so the next tvApi() call rebuilds it with the current login. The event helpers
 * (DataRefresher, PlaybackService, ConnectionController, PickMix) post Intents by name through the
 * one Broadcasts instance, while AdsApi and ProductsProvider turn TV API calls into RxJava
 * streams.
 */
package app.norvator.tv.norvator.ds.providers

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.norvator.tv.norvator.core.OkHttpClientFactory
import app.norvator.tv.norvator.core.settings.AppConfig
import app.norvator.tv.norvator.model.Product
import app.norvator.tv.norvator.model.UserInfo
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.tools.analytics.AnalyticsTracker
import app.norvator.tv.norvator.tvapi.TvApiClient
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking

/**
 * What the screens reach the app's data and services through: the TV API client, the session,
 * preferences, app-wide events, analytics and the small settings the server sends.
 */
@Singleton
class DataProvider @Inject constructor(
    private val application: Application,
    private val config: AppConfig,
    private val translator: Translator,
    private val analytics: AnalyticsTracker
) {
    /**
     * One private preferences file is shared by Session and Preferences, so their keys live side
     * by side.
     */
    private val prefs = application.getSharedPreferences("data_provider", Context.MODE_PRIVATE)
    private val session = Session(prefs)
    private val preferences = Preferences(prefs)
    private val broadcasts = Broadcasts()
    private val tracker = ScreenTracker(analytics)
    private val serverParams = ServerParams()
    /**
     * Cached client; null until the first tvApi() call, and again after each reset.
     */
    private var tvApi: TvApiClient? = null
    private var activity: WeakReference<Activity>? = null

    init {
        // The lambda reads the saved login on each call, so a new or cleared token reaches
        // requests without rebuilding this provider.
        OkHttpClientFactory.tokenProvider = { session.savedLogin() }
        // When the client signals a reset, the cached client is dropped and rebuilt on its next
        // use.
        TvApiClient.resetListener = { resetClient() }
    }

    /**
     * Synchronized with resetClient on this instance, so two threads never both build a client and
     * a reset cannot race the cache write.
     */
    @Synchronized
    fun tvApi(): TvApiClient = tvApi ?: TvApiClient(config.tvApiBaseUrl, OkHttpClientFactory.createClient(application, true, false, true)).also { tvApi = it }

    @Synchronized
    private fun resetClient() {
        tvApi = null
    }

    fun session(): Session = session

    fun sessionManager(): SessionManager = sessionManager

    private val sessionManager = SessionManager()

    fun preferences(): Preferences = preferences

    fun broadcasts(): Broadcasts = broadcasts

    fun analytics(): AnalyticsTracker = analytics

    fun tracker(): ScreenTracker = tracker

    fun translator(): Translator = translator

    fun serverParams(): ServerParams = serverParams

    fun environment(): Environment = Environment(config.tvApiBaseUrl)

    fun settings(): UserSettings = userSettings

    private val userSettings = UserSettings()

    /**
     * Built fresh on each call with the login, device id and user id of that moment; an instance
     * that is kept still holds the old token after logout.
     */
    fun requestsHelper(): RequestsHelper = RequestsHelper(session.savedLogin(), preferences.deviceId(), analytics.userId)

    /**
     * Fresh on each call, but it reads the one shared UserSettings, so parental-control changes
     * show through.
     */
    fun permissionManager(): PermissionManager = PermissionManager(analytics.userId, userSettings)

    /**
     * Shares this provider's Session, so an unlock made through it sets the same flag that
     * SessionManager.reset clears.
     */
    fun parentalControlDataAccess(): ParentalControlDataAccess = ParentalControlDataAccess(session)

    fun flavorConstants(): FlavorConstants = FlavorConstants

    fun agama(): Agama = Agama

    fun agamaDispatcher(): AgamaDispatcher = agamaDispatcher

    private val agamaDispatcher = AgamaDispatcher()

    fun dataRefresher(): DataRefresher = dataRefresher

    /**
     * Property initializers run in declaration order; this and the other users of broadcasts must
     * stay below it, or they would receive it uninitialized.
     */
    private val dataRefresher = DataRefresher(broadcasts)

    fun getPlaybackService(): PlaybackService = playbackService

    private val playbackService = PlaybackService(broadcasts)

    fun getConnectionController(): ConnectionController = connectionController

    private val connectionController = ConnectionController(broadcasts)

    fun getAppConfig(): AppConfig = config

    fun adsApi(): AdsApi = adsApi

    /**
     * Receives this provider during construction; AdsApi only calls it from its methods, after
     * construction has ended.
     */
    private val adsApi = AdsApi(this)

    fun userInfo(): UserInfoSource = userInfoSource

    private val userInfoSource = UserInfoSource()

    fun productsProvider(): ProductsProvider = productsProvider

    private val productsProvider = ProductsProvider(this)

    /** The activity that asked for data last, for services that need one. */
    fun attachActivity(activity: Activity?) {
        // Held weakly so a finished activity can be collected; passing null clears it.
        this.activity = activity?.let { WeakReference(it) }
    }

    val tokenStore = TokenStore(preferences)

    val deepLinks = DeepLinks(analytics)

    val pickMix = PickMix(broadcasts)

    val requests = Requests()

    /**
     * Requests that are not asset calls: the batched error reports.
     */
    inner class Requests {
        fun createErrorReport(compressed: Boolean) = ErrorReport()

        inner class ErrorReport {
            // Posts the body through the current client; after a reset this builds a new one.
            fun post(body: String): retrofit2.Call<String> = tvApi().postErrorReport(body)
        }
    }

    /**
     * Ends the session on this device: the saved login, the PIN unlock and the shared clients.
     */
    inner class SessionManager {
        /**
         * Clears the in-memory PIN unlock, resets the HTTP client factory and drops the cached
         * TvApiClient, so the next call runs on fresh clients.
         */
        fun reset() {
            session.isPinUnlocked = false
            OkHttpClientFactory.reset()
            resetClient()
        }

        /**
         * Removes the saved token and profile first, so the rebuilt client finds no login.
         */
        fun logout() {
            session.clear()
            reset()
        }

        fun selectProfile(profileId: String) = session.selectProfile(profileId)

        /**
         * Saves with the default profile "0", replacing any profile chosen earlier; selectProfile
         * must come after login to choose another.
         */
        fun saveLogin(token: String) {
            session.save(token)
            reset()
        }
    }

    /**
     * Build.MODEL comes from Java, so the fallback covers a null value.
     */
    fun deviceModel(): String = Build.MODEL ?: "unknown"
}

/**
 * Resume and pause only write verbose logs; trackScreen sends the page name to analytics, with a
 * null name sent as the empty string.
 */
class ScreenTracker(private val analytics: AnalyticsTracker) {
    fun onScreenResumed(activity: Activity, pageName: String?) = Log.v("ScreenTracker", "resumed $pageName")

    fun onScreenPaused(activity: Activity, pageName: String?) = Log.v("ScreenTracker", "paused $pageName")

    fun trackScreen(pageName: String?, params: Map<String, String>?) = analytics.trackPage(pageName.orEmpty())
}

/**
 * Values the server may tune; until it sends them these defaults hold.
 */
class ServerParams {
    var errorReportInterval: Int = 60
    /** The consent the server asks for, from the last provisioning. */
    var consent: app.norvator.tv.norvator.model.tvapi.provision.ConsentProperties? = null
    /** The oldest app version the server still serves; 0 until provisioning says. */
    var minVersionCode: Int = 0
    var epgBaseUrl: String = ""
    var tvEverywhereOfferMask: Long = 0L
    var freeOffersMask: Long = 0L
    /** The ad server's host, its zone ids by banner parameter and the banners a page asks for, from provisioning. */
    var adServer: String = ""
    var adZones: Map<String, Int> = emptyMap()
    var banners: Int = 0
    fun adServerHost(): String = adServer
    fun bannerCount(): Int = banners
}

class Environment(val baseUrl: String)

class UserSettings {
    var accountId: String = ""
    var isParentalControlEnabled: Boolean = true
}

/**
 * Token, device id and user id are fixed when the helper is created.
 */
class RequestsHelper(val token: String?, private val deviceId: String, val userId: String?) {
    fun getDeviceId(): String = deviceId
}

class PermissionManager(val userId: String?, private val settings: UserSettings) {
    /** The PIN can be asked for while parental control is on. */
    fun canRequestPin(): Boolean = settings.isParentalControlEnabled

    fun hasPermission(): Boolean = true
}

class ParentalControlDataAccess(private val session: Session) {
    /**
     * Reads the in-memory flag, so a new process starts locked.
     */
    fun isUnlocked(): Boolean = session.isPinUnlocked

    fun unlock() {
        session.isPinUnlocked = true
    }
}

object FlavorConstants {
    fun isUpSellEnabled(): Boolean = false
}

object Agama {
    /** Agama reports through the measurement client (EMP), so it runs where the app's settings enable that. */
    val isEnabled: Boolean get() = app.norvator.tv.norvator.ExApplication.settings.isEmpEnabled
}

class AgamaDispatcher {
    private val runnables = mutableSetOf<Runnable>()

    fun register(runnable: Runnable?) {
        runnable?.let { runnables.add(it) }
    }

    fun unregister(runnable: Runnable?) {
        runnable?.let { runnables.remove(it) }
    }
}

/**
 * Tells the screens to reload their data.
 */
class DataRefresher(private val broadcasts: Broadcasts) {
    /**
     * postValue may be called from any thread; observers of liveDataFor(ACTION) get the Intent on
     * the main thread, and quick repeats can merge into the last one.
     */
    fun refresh() = broadcasts.liveDataFor(ACTION).postValue(Intent(ACTION))

    companion object {
        const val ACTION = "app.norvator.tv.norvator.dataRefresh"
    }
}

class PlaybackService(private val broadcasts: Broadcasts) {
    /**
     * Reload and sync use separate names, so each has its own observers.
     */
    fun reload() = broadcasts.liveDataFor(ACTION_RELOAD).postValue(Intent(ACTION_RELOAD))

    fun sync() = broadcasts.liveDataFor(ACTION_SYNC).postValue(Intent(ACTION_SYNC))

    companion object {
        const val ACTION_RELOAD = "app.norvator.tv.norvator.playback.reload"
        const val ACTION_SYNC = "app.norvator.tv.norvator.playback.sync"
    }
}

/**
 * Asks everything that failed for want of a network to try again.
 */
class ConnectionController(private val broadcasts: Broadcasts) {
    fun retry() = broadcasts.liveDataFor(ACTION).postValue(Intent(ACTION))

    companion object {
        const val ACTION = "app.norvator.tv.norvator.connectionRetry"
    }
}

/**
 * The ad server: the zone id that provisioning gives a banner parameter (none: "-1", no banner),
 * and the banners of a zone, one a request, answered on the main thread.
 */
class AdsApi(private val dataProvider: DataProvider) {
    /**
     * Looks the parameter up in the provisioned zones: with zones {home=12}, "home" gives "12",
     * while an unknown or null parameter gives NO_AD. The value is taken at call time, with no
     * network call.
     */
    fun adToken(parameter: String?): Maybe<String> = Maybe.just(dataProvider.serverParams().adZones[parameter]?.toString() ?: NO_AD)

    fun requestBanner(
        adId: String?, source: String?, userFlags: String, products: String, bannerIds: String?, bannerContext: String?
    ): Observable<app.norvator.tv.norvator.model.OverviewBanner> = Maybe.fromCallable<app.norvator.tv.norvator.model.OverviewBanner> {
        // The host is read on every request, so a host from later provisioning applies at once.
        val url = "http://${dataProvider.serverParams().adServerHost()}/ads/banner"
        // runBlocking holds the io thread until the suspend call returns; orThrow turns a failed
        // result into an error for the subscriber, delivered on the main thread.
        runBlocking { dataProvider.tvApi().requestBanner(url, adId, source, userFlags, products, bannerIds, bannerContext) }.orThrow()
    }.subscribeOn(Schedulers.io()).observeOn(AndroidMain.scheduler).toObservable()

    companion object {
        const val NO_AD = "-1"
    }
}

/**
 * The account data that ad requests are targeted with.
 */
class UserInfoSource : ObservableSource<UserInfo> {
    var current = UserInfo()

    val offers: Long get() = current.offers

    /**
     * Each subscriber gets the current value once, then completion; later changes to current reach
     * only later subscribers.
     */
    override fun subscribe(observer: Observer<in UserInfo>) = Observable.just(current).subscribe(observer)
}

/** The products of the logged-in account, from the server. */
class ProductsProvider(private val dataProvider: DataProvider) {
    /**
     * The server is asked on each subscription, on an io thread; with no observeOn, the results
     * arrive on that thread too.
     */
    fun products(): ObservableSource<List<Product>> =
        Observable.fromCallable { runBlocking { dataProvider.tvApi().getProducts() }.orThrow() }.subscribeOn(Schedulers.io())
}

/** The data of a call, or the failure that stopped it. */
private fun <T> Result<T>.orThrow(): T = when (this) {
    is SuccessResult -> data
    is ErrorResult -> throw throwable
    is NorvatorErrorResult -> throw IllegalStateException(error.message)
}

private object AndroidMain {
    /**
     * Each task is posted to the main looper, so downstream work runs on the UI thread.
     */
    val scheduler = Schedulers.from { command -> Handler(Looper.getMainLooper()).post(command) }
}

class TokenStore(private val preferences: Preferences) {
    /**
     * Replaces the stored push token; the tag only appears in the log.
     */
    fun save(token: String, tag: String) {
        preferences.setFcmToken(token)
        Log.d("TokenStore", "token saved by $tag")
    }
}

/**
 * Links that reached the app from outside (an in-app message): each is recorded for the app's
 * analytics; the web page launcher opens it.
 */
class DeepLinks(private val analytics: AnalyticsTracker) {
    fun handle(uri: String) = analytics.logEvent("deep_link", uri)
}

class PickMix(private val broadcasts: Broadcasts) {
    /**
     * Observers of liveDataFor(ACTION) on the shared Broadcasts get the change Intent.
     */
    fun notifyChanged() = broadcasts.liveDataFor(ACTION).postValue(Intent(ACTION))

    companion object {
        const val ACTION = "pickMixChanged"
    }
}
