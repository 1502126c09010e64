/*
 * Banner parts: a timer that steps a carousel, the carousel's adapter, models that ask the ad
 * server for a page's ad token and load the ad, and a presenter for the banner over the player.
 * The token decides everything. The models treat "-1" as no banner, and the presenter filters out
 * AdsApi.NO_AD before requesting one. The adapter repeats its banners and starts midway, so paging
 * in either direction takes a long time to reach an end.
 */
package app.norvator.tv.norvator.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.norvator.tv.norvator.ds.glide.loadImage
import app.norvator.tv.norvator.ds.providers.AdsApi
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.model.BannerData
import app.norvator.tv.norvator.model.OverviewBanner
import app.norvator.tv.norvator.model.PlayerBanner
import app.norvator.tv.norvator.tools.analytics.AnalyticsTracker
import app.norvator.tv.norvator.tools.ui.KeyboardUtils
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import nl.wellaria.tnd.R

/**
 * Moves the banner carousel on every few seconds while it runs and is not paused.
 */
class AutoScrollTimer(private val intervalMillis: Long = 5_000L) {
    /**
     * Posts to the main looper, so the action always runs on the UI thread and may touch views.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var action: (() -> Unit)? = null
    private var paused = false
    private val tick = object : Runnable {
        override fun run() {
            // A paused timer keeps rescheduling itself and only skips the action, so unpausing
            // resumes the moves without a call to start.
            if (!paused) action?.invoke()
            handler.postDelayed(this, intervalMillis)
        }
    }

    fun setAction(action: () -> Unit) {
        this.action = action
    }

    fun hasAction() = action != null

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun start() {
        // Removing first keeps at most one pending tick, so calling start twice does not double
        // the speed. The first move comes a full interval later.
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, intervalMillis)
    }

    /** Starts the countdown to the next move anew. */
    fun reset() = start()

    /**
     * Drops the pending tick but keeps the action, so start alone resumes.
     */
    fun stop() = handler.removeCallbacks(tick)
}

/**
 * The banner images of the carousel, repeated so it can turn without end; two at once on a
 * tablet in landscape.
 */
class BannerSliderAdapter(
    private val banners: List<OverviewBanner>,
    private val doubleBanners: Boolean,
    private val touchListener: View.OnTouchListener,
    private val callback: SliderCallback
) : RecyclerView.Adapter<BannerSliderAdapter.Holder>() {

    interface SliderCallback {
        fun onBannerClick(url: String?)
    }

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    /** A page in the middle of the repeats, so the carousel can go either way. */
    fun startPosition(): Int = if (banners.isEmpty()) 0 else (REPEATS / 2) * banners.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        adjustViewBounds = true
        scaleType = if (doubleBanners) ImageView.ScaleType.FIT_START else ImageView.ScaleType.FIT_CENTER
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The modulo maps a repeated position back to a banner: with 3 banners, position 151 shows
        // banner 1. It is reached only with a non-empty list, because the count is zero otherwise.
        val banner = banners[position % banners.size]
        loadImage(holder.image, banner.imageUrl)
        holder.image.id = R.id.banner_image
        holder.image.setOnTouchListener(touchListener)
        // The banner is captured at bind time, so a recycled holder's click follows the banner it
        // now shows.
        holder.image.setOnClickListener { callback.onBannerClick(banner.actionUrl) }
    }

    /**
     * With 3 banners there are 300 pages, and startPosition gives 150 (banner 0), leaving about
     * 150 pages each way.
     */
    override fun getItemCount() = if (banners.isEmpty()) 0 else banners.size * REPEATS

    companion object {
        private const val REPEATS = 100
    }
}

/** The banner view's ad web view: it loads the page's banners and opens a tapped one's link. */
typealias BannerWebView = OpenXView

/**
 * Whether the ad server has a banner for a page, and loading it.
 */
interface IBannerLooperModel {
    fun shouldShowBanner(adType: AdType, param: Pair<String, String>?): Single<Boolean>
    fun loadBanner(adType: AdType, param: Pair<String, String>?)
}

/** Before the page is set up: never a banner. */
class EmptyBannerLooperModel : IBannerLooperModel {
    override fun shouldShowBanner(adType: AdType, param: Pair<String, String>?): Single<Boolean> = Single.just(false)
    override fun loadBanner(adType: AdType, param: Pair<String, String>?) {}
}

/**
 * Asks the ad server for an ad token for the page ("-1" means no banner) and has [openXView] load
 * the page's banners.
 */
class DefaultBannerLooperModel(
    private val dataProvider: DataProvider,
    private val isTablet: Boolean,
    private val disposables: CompositeDisposable,
    private val callback: OpenXView.BannerCallback,
    private val openXView: OpenXView
) : IBannerLooperModel {

    override fun shouldShowBanner(adType: AdType, param: Pair<String, String>?): Single<Boolean> =
        dataProvider.adsApi().adToken(adType.getParameter(isTablet)).map { it != NO_AD }.toSingle(false)

    override fun loadBanner(adType: AdType, param: Pair<String, String>?) {
        // The subscription joins the shared disposables, so clearing them cancels a pending token
        // request. A "-1" token reports failure to the callback instead of loading.
        disposables.add(dataProvider.adsApi().adToken(adType.getParameter(isTablet)).subscribe { token ->
            if (token == NO_AD) callback.onFailure() else openXView.loadAd(adType, callback)
        })
    }

    companion object {
        private const val NO_AD = "-1"
    }
}

/**
 * Sizes the carousel for the page's kind of banner.
 */
object BannerPagerBinder {
    fun bind(pager: ViewPager2, adType: AdType, context: Context) {
        // Only visibility is decided here: full-screen banners hide the carousel.
        pager.visibility = if (adType.isNotFullScreenBanner()) View.VISIBLE else View.GONE
    }
}

/**
 * A banner over the player.
 */
interface PlayerBannerDisplay {
    fun updateVisibility(visible: Boolean)
    fun setBannerImage(imageUrl: String?)
    fun bindClickAction(itemUrl: String?, analytics: AnalyticsTracker)
}

/**
 * Whether the player banner shows: only in landscape, when the ad server has one.
 */
class BannerPresenter(private val context: Context, var bannerAvailable: Boolean = false) {
    /**
     * Both conditions are read at call time, so after a rotation a new call gives the new answer.
     * load sets bannerAvailable.
     */
    fun isBannerVisible(): Boolean = bannerAvailable && context.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    /**
     * Asks the ad server for a banner of the zone that [bannerData]'s parameter names, for where
     * it shows on the player, and shows it on [view]; a parameter without a zone shows none.
     */
    fun load(view: PlayerBannerDisplay, bannerData: BannerData, dp: DataProvider): Disposable =
        dp.adsApi().adToken(bannerData.bannerParam).filter { it != AdsApi.NO_AD }
            .flatMapObservable { zone ->
                dp.adsApi().requestBanner(zone, bannerData.playerBannerType.name.lowercase(), KeyboardUtils.joinToParam(dp.userInfo().current.flags), "", null, null)
            }
            .map { PlayerBanner(it.imageUrl, it.actionUrl, bannerData) }
            .subscribe({ banner ->
                bannerAvailable = true
                // The chain requests the token, stops when it is NO_AD, then requests a banner for
                // that zone. That request carries the lowercase banner type name and the user's
                // flags joined into one parameter. Each result is wrapped with the original
                // bannerData. Errors are only printed, leaving the view unchanged, and the caller
                // owns the returned Disposable.
                view.setBannerImage(banner.imageUrl)
                view.bindClickAction(banner.actionUrl, dp.analytics())
                // The image is set even in portrait, but it shows only when isBannerVisible also
                // passes.
                view.updateVisibility(isBannerVisible())
            }, Throwable::printStackTrace)
}
