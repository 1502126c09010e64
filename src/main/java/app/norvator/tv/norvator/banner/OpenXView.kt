/*
 * Shows ad banners in a web view: it asks the ads API for a zone id for an ad type, then fetches a
 * chain of banner records while it loads an HTML page whose inline scripts pull ad content from
 * the ad server. loadAd leads to requestAd, whose token result reaches onAdIdRetrieved; that zips
 * user info with products, and the combiner both starts fetchBanners and posts the page load to
 * the view's queue. The page reports back through the JavaScript bridge into mData, and the web
 * view client turns that into onAdReady or onFailure on the shared callback. Detaching the view
 * ends the token request and disposes every stored subscription.
 */
package app.norvator.tv.norvator.banner

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.util.AttributeSet
import android.util.Log
import android.view.Display
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.model.OverviewBanner
import app.norvator.tv.norvator.model.Product
import app.norvator.tv.norvator.model.UserInfo
import app.norvator.tv.norvator.model.getListOfBannerIds
import app.norvator.tv.norvator.ds.providers.ServerParams
import app.norvator.tv.norvator.tools.ui.KeyboardUtils
import app.norvator.tv.norvator.webpage.WebPageActivity
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import nl.wellaria.tnd.R

/**
 * The JvmOverloads constructor gives the three-argument forms a layout inflater looks for; the
 * view also serves as its own JavaScript bridge object.
 */
class OpenXView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : WebView(context, attrs, defStyle) {
    // region Private Properties

    private val bannersList = mutableListOf<OverviewBanner>()
    /**
     * Holds the token and banner request subscriptions. After onDetachedFromWindow disposes it,
     * RxJava disposes anything added later at once, so a detached view starts no further requests
     * here.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Banners received in the current fetch chain; compared with the server's banner count to
     * decide whether to fetch another or report the list.
     */
    private var bannerCounter = 0

    // endregion

    // region Public Properties

    var mAdType: AdType? = null
    /**
     * Receives every result; loadAd and requestAd replace it, and the page client reads it when
     * the page finishes.
     */
    var mCallback: BannerCallback? = null
    /**
     * Together with mAdType it is the key that lets requestAd skip a repeated request;
     * buildPageHtml appends it, prefixed with an underscore, to the ad source.
     */
    var mOptionalData: String? = null
    /**
     * Set when the token request subscribes to its takeUntil source; only the latest request's
     * emitter is kept, and completing it ends that request.
     */
    var onEndEmitter: MaybeEmitter<Any>? = null
    /**
     * Source of the ads API, user info, products and server parameters used by the requests below.
     */
    var dp: DataProvider = ExApplication.accessor.dataProvider
    /**
     * Text the page returns through onData; loadBannerHtml clears it and onPageFinished checks it
     * for "bannerid".
     */
    var mData = ""

    // endregion

    interface BannerCallback {
        /**
         * Called for a "-1" token, a failed token, zip or banner request, or a finished page whose
         * data lacks "bannerid".
         */
        fun onFailure()
        /**
         * Called when the banner chain reaches the server's count; the list passed is bannersList
         * itself, which the next resetAndFetchBanners clears.
         */
        fun onBannersLoaded(banners: List<OverviewBanner>)
        /**
         * Called when the page data contains "bannerid", or at once when requestAd sees the same
         * ad type and optional data as the last request.
         */
        fun onAdReady()
    }

    // region Public Methods

    /** Built as the banner view builds its web view; the style resource is not used. */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : this(context, attrs, defStyleAttr)

    /** A tapped banner's link opens as the links of the ad page do. */
    fun openUrl(url: String) = WebPageActivity.start(context, url, true)

    /**
     * Reachable from page script as android.onData because onAdIdRetrieved registers this view
     * under that name; the page client calls it after each resource load.
     */
    @JavascriptInterface
    fun onData(value: String) {
        // Appends rather than replaces, so values from several resource loads of one page pile up
        // until loadBannerHtml clears them.
        mData += value
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Completing this emitter makes the token request's takeUntil end it before the
        // disposables are released.
        onEndEmitter?.onSuccess(true)
        compositeDisposable.dispose()
    }

    /**
     * Entry point for callers; it always passes null optional data, so the repeat check in
     * requestAd compares against null.
     */
    fun loadAd(
        adType: AdType,
        callback: BannerCallback
    ) {
        // Stored first because the repeat branch of requestAd reports through mCallback rather
        // than through its parameter.
        mCallback = callback
        requestAd(adType, null, callback)
    }

    // endregion

    // region Private Methods

    private fun stringsMatch(s1: String?, s2: String?): Boolean {
        // True when both are null or both hold equal text, so null and "" do not match.
        return (s1 == null && s2 == null) || (s1 != null && s2 != null && s1 == s2)
    }

    private fun requestAd(
        adType: AdType,
        optionalData: String?,
        callback: BannerCallback
    ) {
        // Example: after loadAd(t, cb) a second loadAd(t, cb2) finds mAdType equal to t and both
        // optional values null, so it only reports onAdReady and the page already loaded stays as
        // it is.
        if (mAdType != null && mAdType == adType && stringsMatch(mOptionalData, optionalData)) {
            mCallback?.onAdReady()
        } else {
            mAdType = adType
            mCallback = callback
            mOptionalData = optionalData
            // The token parameter depends on orientation, so after a rotation the same ad type is
            // asked for with a different parameter.
            val landscape: Boolean =
                context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // A "-1" token is handled like no token: onAdIdRetrieved gets nulls and reports
            // onFailure; a request error also reports onFailure.
            compositeDisposable.add(
                dp.adsApi().adToken(adType.getParameter(landscape))
                    // the request ends when the view is detached
                    .takeUntil(Maybe.create<Any> { emitter -> onEndEmitter = emitter })
                    .subscribe(
                        Consumer { adId ->
                            if (adId != "-1") {
                                onAdIdRetrieved(adId, adType)
                            } else {
                                onAdIdRetrieved(null, null)
                            }
                        },
                        Consumer<Throwable> { it.printStackTrace(); mCallback?.onFailure() }
                    )
            )
        }
    }

    private fun onAdIdRetrieved(adId: String?, adType: AdType?) {
        // Any null input ends in onFailure without touching the web view.
        if (context != null && adId != null && adType != null) {
            Log.d(OpenXView::class.java.simpleName, "Ad ID retrieved! $adId  adtype ${adType.source} optionalData $mOptionalData")
            // No cache, so each load asks the ad server anew; JavaScript must be on for the ad
            // scripts and the carousel.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.javaScriptEnabled = true
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            // Exposes this view's JavascriptInterface methods to the page as the object named
            // android.
            addJavascriptInterface(this, "android")
            val userInfo = dp.userInfo()
            val productsProvider = dp.productsProvider()
            val products = productsProvider.products()
            val zipper = BannerZipCombiner(adId, adType)
            // zip pairs each user info value with the matching products value; BannerZipCombiner
            // does the work for each pair, so the emitted value itself is never read.
            val observable: Observable<Any> = Observable.zip(userInfo, products, zipper)
            observable.subscribeBy(onError = { mCallback?.onFailure() })
        } else mCallback?.onFailure()
    }

    /**
     * Starts a new banner chain: the count and list are emptied so banners from an earlier load
     * neither count toward the limit nor appear in the result.
     */
    private fun resetAndFetchBanners(
        adId: String?,
        userInfo: UserInfo,
        products: List<Product>,
        adType: AdType
    ) {
        bannerCounter = 0
        bannersList.clear()
        fetchBanners(adId, userInfo, products, adType, null, null)
    }

    /**
     * Fetches one banner and, from its success handler, the next, so requests run one after
     * another. Each follow-up passes the previous banner's context and the ids of all banners so
     * far. Example with a count of 3: the first call sends null ids and context, banner 2 is asked
     * for with banner 1's context and id, banner 3 with banner 2's context and both ids, and the
     * third success reports the list.
     */
    private fun fetchBanners(
        adId: String?,
        userInfo: UserInfo,
        products: List<Product>,
        adType: AdType,
        bannerContext: String?,
        bannerIds: String?
    ) {
        compositeDisposable.add(
            dp.adsApi().requestBanner(
                adId,
                adType.source,
                KeyboardUtils.joinToParam(userInfo.flags),
                KeyboardUtils.joinToParam(products),
                bannerIds,
                bannerContext
            )
                .subscribe(
                    Consumer { banner ->
                        bannerCounter++
                        bannersList.add(banner)
                        val serverParams: ServerParams = dp.serverParams()
                        val bannerCount: Int = serverParams.bannerCount()
                        // The count is read anew after each banner. With a count of zero or less
                        // the first banner is still requested, neither branch fires, and
                        // onBannersLoaded is not called.
                        if (bannerCounter < bannerCount) {
                            fetchBanners(
                                adId,
                                userInfo,
                                products,
                                adType,
                                banner.context,
                                bannersList.getListOfBannerIds()
                            )
                        }
                        if (bannerCounter == bannerCount) {
                            mCallback?.onBannersLoaded(bannersList)
                        }
                    },
                    Consumer<Throwable> { it.printStackTrace(); mCallback?.onFailure() }
                )
        )
    }

    /**
     * Runs on the UI thread through BannerLoadTask, alongside the banner chain rather than after
     * it; the page makes its own ad requests and does not read bannersList.
     */
    private fun loadBannerHtml(
        adId: String?,
        adType: AdType,
        userInfo: UserInfo,
        products: List<Product>
    ) {
        val html = buildPageHtml(
            context,
            adId,
            adType.source,
            mOptionalData,
            userInfo,
            products,
            adType.isNotFullScreenBanner(),
            adType.isNormalSizeBanner()
        )
        // The data collected from an earlier page is dropped, so this page's own decides
        mData = ""
        // The asset base URL lets the page's relative jquery.min.js and owlcarousel paths load
        // from the app's openx assets folder.
        loadDataWithBaseURL("file:///android_asset/openx", html, "text/html", "UTF-8", null)
        webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                // After each resource load the page's document.MAX_used is pushed into mData
                // through the bridge.
                loadUrl("javascript:android.onData(getDocumentMaxUsed())")
            }

            override fun onPageFinished(
                view: WebView?,
                url: String?
            ) {
                super.onPageFinished(view, url)
                if (mCallback != null) {
                    // The page counts as ready only if the collected text contains "bannerid"; an
                    // empty or other value reports onFailure.
                    if (mData.length > 0 && mData.contains("bannerid")) mCallback?.onAdReady() else mCallback?.onFailure()
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // Any navigation from the page, such as a tapped banner, opens in WebPageActivity,
                // and returning true keeps this view on the banner page.
                WebPageActivity.start(this@OpenXView.context, url, true)
                return true
            }
        }
    }

    /**
     * Non-full-screen types get a carousel page; full-screen types get a single ad script. Example
     * for a normal size banner in landscape with 1200 px available: stage padding is pxToDp(300),
     * with one centered item that autoplays. A small banner gets no padding, no centering, no
     * autoplay and 4 items in landscape or 2 in portrait at every breakpoint.
     */
    private fun buildPageHtml(
        context: Context,
        adId: String?,
        adSource: String?,
        optionalData: String?,
        userInfo: UserInfo,
        products: List<Product>,
        isNotFullScreen: Boolean,
        isNormalSize: Boolean
    ): String {
        var optionalData = optionalData
        // A non-empty value gets a leading underscore because it is joined straight onto the
        // source name: source home with data x yields source=home_x. Null and empty stay as they
        // are.
        if (optionalData != null && optionalData.isNotEmpty()) {
            optionalData = "_$optionalData"
        }
        val userFlags: String = KeyboardUtils.joinToParam(userInfo.flags)
        val productsJson: String = KeyboardUtils.joinToParam(products)
        return if (isNotFullScreen) {
            val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // ratio first holds the available width in pixels, used only for the margin, and is
            // then reused as the carousel's item count.
            var ratio = computeAvailableWidth(context)
            val margin = if (isNormalSize) {
                if (isLandscape) ratio / 4
                else 0
            } else {
                ratio / 4
            }

            val center = isNormalSize
            ratio = if (isNormalSize) {
                1
            } else {
                if (isLandscape) 4 else 2
            }

            // createSlider rebuilds the carousel from the hidden temp div: it destroys any
            // existing one, empties it and clones each rendered banner three times into it,
            // whether or not the banner is wrapped in a link. It runs on document ready and on
            // every window resize.
            val html = StringBuilder("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" " +
                    "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                    "<head>\n" +
                    "<link rel=\"stylesheet\" href=\"owlcarousel/owl.carousel.min.css\">\n" +
                    "<link rel=\"stylesheet\" href=\"owlcarousel/owl.theme.default.min.css\">\n"+
                    "<script src=\"jquery.min.js\"></script>\n"+
                    "<script src=\"owlcarousel/owl.carousel.min.js\"></script>\n"+
                    "\n"+
                    "<script>\n"+
                    "\n"+
                    "function getDocumentMaxUsed(){\n"+
                    "return document.MAX_used\n"+
                    "}\n"+
                    "\n"+ "function createSlider() {\n"+
                    "    if ($('.owl-carousel').data('owlCarousel')) {\n"+
                    "        $('.owl-carousel').data('owlCarousel').destroy();\n"+
                    "        carousel = null\n"+
                    "    }\n"+
                    "    $('.owl-carousel').empty()\n"+
                    "    var copyBanners = function() {\n"+
                    "        $(\".temp .openx center>img\").each(function(){ $(this).parent().parent().clone().appendTo('.owl-carousel'); })    //clone banners without links\n"+
                    "        $(\".temp .openx center>a img\").each(function(){ $(this).parent().parent().parent().clone().appendTo('.owl-carousel');  })  //clone banners with links\n"+
                    "    };\n"+
                    "    copyBanners();\n"+
                    "    copyBanners();\n"+
                    "    copyBanners();\n"+
                    "    \n"+
                    " carousel = $('.owl-carousel').owlCarousel({\n"+
                    "    stagePadding:")
                    .append(if (isNormalSize) KeyboardUtils.pxToDp(margin) else 0)
                    .append(",")
                    .append("    loop:")
                    .append(true)
                    .append(",\n")
                    .append("    margin:3,\n")
                    .append("    nav:false,\n")
                    .append("center:")
                    .append(center)
                    .append(",\n")
                    .append("dots:false,\n")
                    .append("autoplay:")
                    .append(isNormalSize)
                    .append(",\n")
                    .append("smartSpeed:1000,\n")
                    .append("autoplayTimeout:5000, \n")
                    .append("    responsive:{\n")
                    .append("        0:{\n")
                    .append("            items:")
                    .append(ratio)
                    .append(" },\n")
                    .append("        600:{\n")
                    .append("           items:")
                    .append(ratio)
                    .append(" },\n")
                    .append("        1000:{\n")
                    .append("             items:")
                    .append(ratio)
                    .append(" }\n")
                    .append("    }\n")
                    .append("});\n")
                    .append("}\n")
                    .append("\n")
                    .append("$(document).ready(function(){\n")
                    .append("    createSlider()\n")
                    .append("});\n")
                    .append("$(window).resize(function(){\n")
                    .append("    createSlider()\n")
                    .append("});\n")
                    .append("\n")
                    .append("</script> ")
                    .append(" <meta name=\"viewport\" content=\"width=device-width, height=device-height, initial-scale=1\" /><style type='text/css'>body { margin: 0; width: 100%; height:100%;}img { margin-left:auto; margin-right:auto; width: 100%; height: 100%;}</style>\n")
                    .append("</head> <body>\n")
                    .append("<div class=\"owl-carousel\"></div><div class=\"temp\" style='display:none'>")
            // The hidden div holds one copy of the ad script per server banner count; the copies
            // share document.MAX_used, and each copy sends it as the exclude parameter whenever it
            // differs from ','.
            val script: String =
                buildAdScript(adId, adSource, optionalData, userFlags, productsJson)
            var index = 0
            val serverParams: ServerParams = dp.serverParams()
            val bannerCount: Int = serverParams.bannerCount()
            while (index < bannerCount) {
                html.append(script)
                ++index
            }
            html.append("</div>\n</body></html>")
            html.toString()
        } else {
            buildHtmlDocument(adId, adSource, optionalData, userFlags, productsJson)
        }
    }

    /**
     * Builds one inline script that writes a script tag pointing at the ad server's ajs.php
     * delivery URL; every value passed in goes through escapeScriptValue first.
     */
    private fun buildAdScript(
        adId: String?,
        adSource: String?,
        optionalData: String?,
        userFlags: String?,
        productsJson: String?
    ): String {
        // The page is loaded under a file: base URL, so location.protocol is not https: and the
        // http form of the URL is chosen. m3_r adds a random cache-busting number, and the closing
        // tag is written as <\/scr"+"ipt> so the inline script's own source never holds a literal
        // closing script tag.
        return StringBuilder(" <div class=\"openx\" ><script type=\"text/javascript\">function getDocumentMaxUsed(){\n" +
                "return document.MAX_used\n" +
                "} /*document.ontouchmove=function(event){   //no bouncing!     event.preventDefault();    }*/ var m3_u = (location.protocol=='https:'?'https://")
                .append(dp.serverParams().adServerHost()).append("/www/delivery/ajs.php':'http://")
                .append(dp.serverParams().adServerHost()).append("/www/delivery/ajs.php');")
                .append(" var m3_r = Math.floor(Math.random()*99999999999);")
                .append(" var userFlags = '").append(escapeScriptValue(userFlags)).append("';")
                .append(" var userProducts = '").append(escapeScriptValue(productsJson)).append("';")
                .append(" var zoneId = '").append(escapeScriptValue(adId)).append("';")
                .append(" if (!document.MAX_used) document.MAX_used = ',';")
                .append(" document.write(\"<center>\");")
                .append(" document.write (\"<scr\"+\"ipt type='text/javascript' src='\"+m3_u);")
                .append(" document.write (\"?zoneid=\"+zoneId+\"&amp;charset=UTF-8&amp;withtext=0&amp;block=1\");")
                .append(" document.write ('&amp;cb=' + m3_r);")
                .append(" document.write ('&amp;userFlags=' + userFlags);")
                .append(" document.write ('&amp;userProducts=' + userProducts);")
                .append(" if (document.MAX_used != ',') document.write (\"&amp;exclude=\" + document.MAX_used);")
                .append(" document.write ('")
                .append(if (adSource != null) "&amp;source=${escapeScriptValue(adSource)}" + escapeScriptValue(optionalData ?: "") else "")
                .append("&amp;charset=UTF-8');")
                .append(" document.write (\"&amp;loc=\" + escape(window.location));")
                .append(" if (document.referrer) document.write (\"&amp;referer=\" + escape(document.referrer));")
                .append(" if (document.context) document.write (\"&context=\" + escape(document.context));")
                .append(" if (document.mmm_fo) document.write (\"&amp;mmm_fo=1\");")
                .append(" document.write (\"'><\\/scr\"+\"ipt><\\/center>\");")
                .append("</script></div>").toString()
    }

    /**
     * Turns a value into text for a single-quoted JavaScript string inside an inline HTML script.
     * A null becomes the text "null", because Kotlin's toString on null gives that.
     * HTML-significant characters become entities, and backslashes and line terminators are
     * escaped for JavaScript, so "a'b" becomes "a&#39;b".
     */
    private fun escapeScriptValue(value: String?): String {
        val text = value.toString()
        val out = StringBuilder(text.length)
        for (c in text) {
            // Line breaks and U+2028/U+2029 are escaped because a raw one can end the
            // single-quoted JavaScript literal early.
            when (c) {
                '&' -> out.append("&amp;")
                '<' -> out.append("&lt;")
                '>' -> out.append("&gt;")
                '"' -> out.append("&quot;")
                '\'' -> out.append("&#39;")
                '\\' -> out.append("\\\\")
                '\n' -> out.append("\\n")
                '\r' -> out.append("\\r")
                '\u2028' -> out.append("\\u2028")
                '\u2029' -> out.append("\\u2029")
                else -> out.append(c)
            }
        }
        return out.toString()
    }

    /**
     * Full-screen variant: a bare page with one ad script, no jQuery and no carousel, so it does
     * not rely on the openx assets.
     */
    private fun buildHtmlDocument(
        adId: String?,
        adSource: String?,
        optionalData: String?,
        userFlags: String?,
        productsJson: String?
    ): String {
        return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html xmlns=\"http://www.w3.org/1999/xhtml\">\n   <head>\n      <meta name=\"viewport\" content=\"width=device-width, height=device-height, initial-scale=1\" />\n      <style type='text/css'>body { margin: 0; width: 100%; height:100%;}img { margin-left:auto; margin-right:auto; width: 100%; height: 100%}</style>\n   </head>\n   <body>\n" + buildAdScript(
            adId,
            adSource,
            optionalData,
            userFlags,
            productsJson
        ) + "   </body>\n</html>"
    }

    /**
     * Screen width in pixels minus twice the content margin and four times the small banner
     * padding, since that padding dimension is subtracted twice. Example: 1080 wide, margin 16,
     * padding 8 gives 1080 - (32 + 16 + 16) = 1016.
     */
    private fun computeAvailableWidth(context: Context): Int {
        val windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)
        return point.x - (context.resources.getDimension(
            R.dimen.default_content_margin_with_banners
        )
            .toInt() * 2 + context.resources.getDimension(
            R.dimen.default_content_padding_small_banner
        ).toInt() * 2 + context.resources.getDimension(R.dimen.default_content_padding_small_banner).toInt() * 2)
    }

    // endregion

    // region Inner Classes

    private inner class BannerZipCombiner(
        private val adId: String,
        private val adType: AdType
    ) : BiFunction<Any, Any, Any> {
        /**
         * Casts the zipped values to their known types and returns Unit, which zip then emits and
         * nothing reads.
         */
        override fun apply(userInfo: Any, products: Any) {
            onDataRetrieved(userInfo as UserInfo, products as List<Product>)
        }

        private fun onDataRetrieved(
            userInfo: UserInfo,
            products: List<Product>
        ) {
            // The banner chain starts here while the page load is posted to the view's message
            // queue, so the two proceed independently; posting also runs the web view calls on the
            // UI thread.
            resetAndFetchBanners(adId, userInfo, products, adType)
            post(
                BannerLoadTask(
                    userInfo,
                    products
                )
            )
        }

        /**
         * Carries the zipped values to the UI thread; adId and adType come from the enclosing
         * combiner.
         */
        private inner class BannerLoadTask(
            private val userInfo: UserInfo,
            private val products: List<Product>
        ) : Runnable {
            override fun run() {
                loadBannerHtml(adId, adType, userInfo, products)
            }
        }
    }

    // endregion
}
