/*
 * Builds the WebViews the app's web screens use. They keep navigation inside the view and drive an
 * optional progress bar from the page start and finish callbacks.
 */
package app.norvator.tv.norvator.webpage

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.widget.ContentLoadingProgressBar
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity

object WebPageLoader {

    /**
     * Web views for the app's pages: JavaScript on, links kept in the view, [progressBar] shown
     * while a page loads.
     */
    object WebViewFactory {
        @SuppressLint("SetJavaScriptEnabled")
        fun createWebView(activity: Activity, progressBar: ContentLoadingProgressBar?): WebView = WebView(activity).apply {
            settings.javaScriptEnabled = true
            // DOM storage is enabled alongside JavaScript, so pages can use local and session
            // storage.
            settings.domStorageEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    // Both callbacks accept a null bar, which WebPageView passes.
                    progressBar?.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    progressBar?.visibility = View.GONE
                }

                /** The single sign-on screen takes the links its provider's page leads to. */
                @Suppress("OverridingDeprecatedMember")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                    (activity as? SSOLoginActivity)?.handleUrl(url) ?: false
            }
        }
    }
}
