/*
 * Wraps one full-size WebView and routes load requests. Plain URLs and subscription links load
 * directly, and with handledByOpenX a URL goes to the activity's showPage instead. The self-care
 * page gets the given parameters appended to its query before it loads.
 */
package app.norvator.tv.norvator.webpage

import android.content.Context
import android.net.Uri
import android.widget.FrameLayout
import app.norvator.tv.norvator.model.SubscriptionElement

/**
 * The in-app web page: a web view filling the screen. A banner's link ([handledByOpenX]) shows
 * through the activity's showPage, which reveals the page that starts hidden.
 */
class WebPageView(context: Context, private val activity: WebPageActivity, private val handledByOpenX: Boolean) : FrameLayout(context) {

    /**
     * No progress bar is passed, so page loads here show none.
     */
    private val webView = WebPageLoader.WebViewFactory.createWebView(activity, null)

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Loads [url]; with [clearHistory] Back does not return to the pages before it. */
    fun openUrl(url: String, clearHistory: Boolean) {
        webView.loadUrl(url)
        if (clearHistory) webView.clearHistory()
    }

    fun setUrlToLoad(url: String) = if (handledByOpenX) activity.showPage(url) else openUrl(url, false)

    fun setSubscriptionToLoad(subscriptionElement: SubscriptionElement) = openUrl(subscriptionElement.url, false)

    /** The self-care page, told who the user is through its query. */
    fun loadSelfCarePage(url: String, params: Map<String, String>) {
        val builder = Uri.parse(url).buildUpon()
        // Each entry is encoded and appended by the Uri builder; a key already in url is added a
        // second time rather than replaced.
        params.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        openUrl(builder.build().toString(), false)
    }
}
