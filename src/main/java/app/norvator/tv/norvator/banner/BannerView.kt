/*
 * Shows a banner carousel in a ViewPager2 and toggles its own visibility. showBanner stores the ad
 * type and parameters, binds the pager and creates a DefaultBannerLooperModel, then subscribes to
 * whether a banner should show. A true answer calls loadBanner, whose OpenXView callbacks install
 * a new adapter and start the auto-scroll timer. Touches pause and reset the timer, and clicks
 * open the banner URL in a BannerWebView. Attach and detach stop and restart the timer, renew the
 * disposables and reapply the last known visibility.
 */
package app.norvator.tv.norvator.banner

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.annotation.UiThread
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewpager2.widget.ViewPager2
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.common.ui.DisplayUtils
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.model.OverviewBanner
import app.norvator.tv.norvator.coroutines.scopeFor
import app.norvator.tv.norvator.settings.AppPreferences
import app.norvator.tv.norvator.tvapi.utils.AuthNavigator
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject
import kotlinx.coroutines.launch
import nl.wellaria.tnd.R

class BannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Filled by the component injection in init, before any other code in this view runs.
     */
    @Inject
    lateinit var dp: DataProvider

    @Inject
    lateinit var sharedPrefs: AppPreferences

    /**
     * Evaluated once at construction, so a later orientation change does not alter it for this
     * instance.
     */
    private val shouldShowDoubleBanners =
        DisplayUtils.isLandscape(context) && AuthNavigator.isTablet(context)

    /**
     * Handed to the adapter. It returns false so the pager still gets the events for swiping. DOWN
     * pauses the timer, MOVE also resets it and registers the page callback on the first drag, and
     * UP or CANCEL resumes it.
     */
    private val touchListener = object : OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            if (event?.action == MotionEvent.ACTION_DOWN || event?.action == MotionEvent.ACTION_MOVE) {
                timer.setPaused(true)
                if (event?.action == MotionEvent.ACTION_MOVE) {
                    timer.reset()
                    if (viewPager2Listener == null) {
                        registerPageChangeListener()
                    }
                }
            } else if (event?.action == MotionEvent.ACTION_CANCEL || event?.action == MotionEvent.ACTION_UP) {
                timer.setPaused(false)
            }
            return false
        }
    }

    /**
     * Stays null until the first drag, which keeps the page callback from being registered more
     * than once.
     */
    private var viewPager2Listener: ViewPager2.OnPageChangeCallback? = null

    private val adapterCallback = object : BannerSliderAdapter.SliderCallback {
        override fun onBannerClick(url: String?) {
            if (!url.isNullOrBlank()) {
                bannerWebView.openUrl(url)
            }
        }
    }

    private var initialized = false
    private var checked = false
    private var isBannerAvailable = false
    private val timer = AutoScrollTimer()

    /**
     * Passed to the looper model. onFailure hides only the progress bar, not the view.
     */
    private val openXCallback = object : OpenXView.BannerCallback {
        override fun onFailure() {
            setVisibilityOnAvailable(false)
        }

        override fun onAdReady() {
            // post runs the change on the UI thread, whichever thread delivers onAdReady.
            findViewById<ContentLoadingProgressBar>(ViewIds.progressBar).post {
                findViewById<ContentLoadingProgressBar>(ViewIds.progressBar).setVisibility(View.GONE)
            }
            startAutoScroll()
        }

        override fun onBannersLoaded(banners: List<OverviewBanner>) {
            // Banners with image URLs a, "", a, b give a, b: empty or null URLs are dropped and
            // the first of each duplicate is kept.
            val filteredBanners = banners.filter { !it.imageUrl.isNullOrEmpty() }.distinctBy { it.imageUrl }
            // Each load builds a new adapter that replaces the previous one on the pager.
            bannerSliderAdapter = BannerSliderAdapter(filteredBanners, shouldShowDoubleBanners, touchListener, adapterCallback)
            findViewById<ViewPager2>(ViewIds.banner_view_pager).setAdapter(bannerSliderAdapter)
        }
    }

    private lateinit var bannerWebView: BannerWebView
    private var bannerSliderAdapter: BannerSliderAdapter? = null

    private var disposable: CompositeDisposable = CompositeDisposable()
    private var bannerLooperModel: IBannerLooperModel = EmptyBannerLooperModel()
    private var bannerParam: Pair<String, String>? = null
    /**
     * Read by updateBannerVisibility, which runs only through the subscription that showBanner
     * starts after assigning it.
     */
    private lateinit var adType: AdType

    init {
        ExApplication.accessor.component.inject(this)
        try {
            // When inflation fails, the warning is logged and the view has no child layout.
            inflate(context, R.layout.banners_view, this)
        } catch (e: RuntimeException) {
            Log.w("BannerView", "Init: can't show webView right now", e)
        }
        try {
            bannerWebView = BannerWebView(context, attrs, defStyleAttr, defStyleRes)
        } catch (e: Exception) {
            // Fall back to a context with a default configuration
            bannerWebView = BannerWebView(context.createConfigurationContext(Configuration()), attrs, defStyleAttr, defStyleRes)
            e.printStackTrace()
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A disposed CompositeDisposable disposes anything added later, so a fresh one is needed
        // after a detach.
        if (disposable.isDisposed) {
            disposable = CompositeDisposable()
        }
        // Restarts only if startAutoScroll has already set an action.
        if (timer.hasAction()) timer.start()
        // With a known result it is applied again. Before any showBanner call the view is hidden.
        // Otherwise a pending check is left to finish.
        if (checked) {
            updateBannerVisibility(isBannerAvailable)
        } else if (!initialized) hideBanner()
    }

    override fun onDetachedFromWindow() {
        // Cancels the looper subscription so that no visibility updates reach a detached view.
        disposable.dispose()
        timer.stop()
        super.onDetachedFromWindow()
    }

    /**
     * Only the progress bar is toggled here, never the whole view.
     */
    private fun setVisibilityOnAvailable(isBanner: Boolean) =
        findViewById<ContentLoadingProgressBar>(ViewIds.progressBar).setVisibility(if (isBanner) View.VISIBLE else View.GONE)

    private fun startAutoScroll() {
        // Each tick moves one item forward from the current one with a smooth scroll.
        timer.setAction {
            val currentItem = findViewById<ViewPager2>(ViewIds.banner_view_pager).getCurrentItem()
            findViewById<ViewPager2>(ViewIds.banner_view_pager).setCurrentItem(currentItem + 1, true)
        }
        timer.start()
    }

    // Jumps back to the adapter's start position when the pager settles on the first page.
    private fun registerPageChangeListener() {
        viewPager2Listener = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Offset 0 at position 0 means the pager has settled on the first item. It jumps
                // there without animation to the adapter's startPosition and restarts the timer
                // count.
                if (position == 0 && positionOffset == 0f) {
                    bannerSliderAdapter?.let {
                        findViewById<ViewPager2>(ViewIds.banner_view_pager).setCurrentItem(it.startPosition(), false)
                        timer.reset()
                    }
                } else {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }
            }
        }
        this.viewPager2Listener?.let {
            findViewById<ViewPager2>(ViewIds.banner_view_pager).registerOnPageChangeCallback(it)
        }
    }

    @SuppressLint("CheckResult")
    private fun subscribeToLooper() {
        // Errors are mapped to false, so a failing check hides the banner. The suppressed
        // CheckResult is covered by addTo, which keeps the subscription.
        bannerLooperModel.shouldShowBanner(adType, bannerParam)
            .onErrorReturnItem(false)
            .subscribe({
                isBannerAvailable = it
                checked = true
                updateBannerVisibility(it)
            }, ErrorLogger.instance)
            .addTo(disposable)
    }

    @UiThread
    fun showBanner(adType: AdType, bannerParam: Pair<String, String>? = null) {
        // Lets onAttachedToWindow tell an unused view, which it hides, from one whose check is
        // still pending.
        initialized = true
        this.adType = adType
        this.bannerParam = bannerParam

        isVisible = true

        BannerPagerBinder.bind(findViewById<ViewPager2>(ViewIds.banner_view_pager), adType, context)

        // The model is built and subscribed inside the launched coroutine, after adType and
        // bannerParam are already set.
        scopeFor(this).launch {
            bannerLooperModel = DefaultBannerLooperModel(dp, AuthNavigator.isTablet(context), disposable, openXCallback, bannerWebView)
            subscribeToLooper()
        }

    }

    private fun updateBannerVisibility(isBanner: Boolean) {
        setVisibilityOnAvailable(isBanner)
        // False hides the whole view. True asks the model to load banners, which then arrive
        // through openXCallback.
        if (!isBanner) {
            hideBanner()
        } else {
            bannerLooperModel.loadBanner(adType, bannerParam)
        }
    }

    fun hideBanner() {
        this.isVisible = false
    }

    private class ErrorLogger : Consumer<Throwable> {
        /**
         * Subscriptions share this single instance, which only prints the stack trace.
         */
        override fun accept(t: Throwable) = t.printStackTrace()

        companion object {
            val instance = ErrorLogger()
        }
    }
}
