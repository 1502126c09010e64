/*
 * Shows a registration web page in a WebView and hands the credentials that page posts back to the
 * caller as an activity result. onCreate sets up the toolbar, then loadWebView reads the
 * "freeRegistrationUrl" extra, keeps its parsed Uri, builds the WebView with a progress bar,
 * attaches a JavaScript bridge and loads the URL. Page scripts call the bridge's postMessage or
 * statistics. postMessage moves to the UI thread and finishes with RESULT_OK only while the
 * WebView's current URL shares scheme, host and port with the stored Uri. Leaving by back or the
 * up arrow is tracked before the activity closes.
 */
package app.norvator.tv.norvator.login.freeRegistration

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.webpage.WebPageLoader
import nl.wellaria.tnd.R
import org.json.JSONObject

class FreeRegistrationWebViewActivity : BaseActivity(), TrackedScreen {

    private lateinit var toolbar: Toolbar
    /**
     * Parsed from the launch URL in loadWebView; when the extra is absent it stays null, and
     * isRegistrationOrigin then returns false for every URL, so postMessage can never finish the
     * activity.
     */
    private var registrationUri: Uri? = null
    /**
     * Kept so the bridge can read the page's current URL when a message arrives.
     */
    private var registrationWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_registration_webview)
        setToolbarTitle(resources.getString(R.string.free_registration_title))

        // Load web page into WebView
        loadWebView()

        ExApplication.accessor.agamaSessionManager?.trackFreeRegistrationOpened()
    }

    override fun getPageName(): String = "free_registration_web_page"

    /**
     * A null title keeps the current activity title, but the toolbar is set up either way.
     */
    private fun setToolbarTitle(title: String?) {
        title?.let { this.title = it }
        setupToolbar()
    }

    private fun setupToolbar() {
        toolbar = findViewById(R.id.toolbar)
        toolbar.visibility = View.VISIBLE
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        toolbar.setNavigationIcon(R.drawable.ic_action_back_white)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(false)
            elevation = 0F
        }
    }

    override fun onBackPressed() {
        ExApplication.accessor.agamaSessionManager?.trackFreeRegistrationClosed()
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow finishes without calling setResult, so the caller receives
            // RESULT_CANCELED, the same outcome as the back button.
            android.R.id.home -> {
                ExApplication.accessor.agamaSessionManager?.trackFreeRegistrationClosed()
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun loadWebView() {
        val freeRegistrationUrl = intent.getStringExtra("freeRegistrationUrl")
        registrationUri = freeRegistrationUrl?.let { Uri.parse(it) }

        val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progressBar)
        val webView = WebPageLoader.WebViewFactory.createWebView(this, progressBar).apply {
            addJavascriptBridge(this)
        }

        // Put the WebView first in the container, behind its other children
        val container = findViewById<FrameLayout>(ViewIds.container)
        container.addView(webView, 0)
        registrationWebView = webView

        webView.loadUrl(freeRegistrationUrl)
    }

    private fun addJavascriptBridge(webView: WebView): WebView {
        // Exposes the bridge to page scripts under the name "Android"; only its
        // @JavascriptInterface methods can be called from the page.
        webView.addJavascriptInterface(WebMessageBridge(), "Android")
        return webView
    }

    private fun isRegistrationOrigin(url: String?): Boolean {
        val expected = registrationUri ?: return false
        val actual = url?.let { Uri.parse(it) } ?: return false
        // A stored Uri without a scheme, such as a relative string, rejects every URL.
        return expected.scheme != null &&
                expected.scheme.equals(actual.scheme, ignoreCase = true) &&
                expected.host.equals(actual.host, ignoreCase = true) &&
                expected.port == actual.port
    }

    /**
     * Inner so it can reach the activity's state; the WebView invokes these methods on a
     * background thread, not the UI thread.
     */
    inner class WebMessageBridge {
        @JavascriptInterface
        fun postMessage(jsonPayload: String?) {

            if (jsonPayload.isNullOrEmpty()) {
                return
            }

            // getString throws JSONException when "id" or "secret" is missing, so the message is
            // dropped before any result is set.
            val jsonObject = JSONObject(jsonPayload)
            val id = jsonObject.getString("id")
            val secret = jsonObject.getString("secret")

            // WebView must be accessed on the UI thread, so both the URL check and the finish run
            // there, using the URL that is current at the moment the runnable executes.
            runOnUiThread {
                if (isRegistrationOrigin(registrationWebView?.url)) {
                    setResultAndFinish(id, secret)
                }
            }
        }

        @JavascriptInterface
        fun statistics(jsonPayload: String?) {
            if (jsonPayload.isNullOrEmpty()) {
                return
            }

            val jsonObject = JSONObject(jsonPayload)
            // Payloads without "event" are ignored, and event names not listed below fall through
            // with no tracking.
            if (!jsonObject.has("event")) {
                return
            }

            val event = jsonObject.getString("event")
            when (event) {
                "registration_free_webview_mail_send" -> {
                    ExApplication.accessor.agamaSessionManager?.trackFreeRegistrationMailSent()
                }
                "registration_free_webview_error" -> {
                    // "extradata" is optional and is reported as null when absent.
                    val extraData = if (jsonObject.has("extradata")) jsonObject.getString("extradata") else null
                    ExApplication.accessor.agamaSessionManager?.trackFreeRegistrationError(extraData)
                }
                "registration_free_webview_confirm" -> {
                    ExApplication.accessor.agamaSessionManager?.trackFreeRegistrationConfirmed()
                }
            }
        }
    }

    /**
     * The caller reads the credentials from the "id" and "secret" extras of the returned Intent.
     */
    private fun setResultAndFinish(id: String?, secret: String?) {
        val resultData = Intent()
        resultData.putExtra("id", id)
        resultData.putExtra("secret", secret)
        setResult(RESULT_OK, resultData)
        finish()
    }
}
