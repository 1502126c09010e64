/*
 * Shows a web page in a WebPageView, reading the URL, title, page type, subscription element and
 * an OpenX flag from the launching intent. onCreate chooses what to load. A subscription element
 * wins, then a self-care page with extra parameters, and otherwise the plain URL. With the OpenX
 * flag set, the view and header start hidden until showPage reveals them and opens a URL, and a
 * blank URL finishes the activity. Both the toolbar home button and back report the page as closed
 * to the page tracker before finishing.
 */
package app.norvator.tv.norvator.webpage

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.tools.analytics.AnalyticsTracker
import app.norvator.tv.norvator.model.SubscriptionElement
import nl.wellaria.tnd.R

class WebPageActivity : BaseActivity() {

    override val layoutResId = R.layout.one_frame_layout_static

    /**
     * Assigned in both branches of the try in onCreate, so it must not be touched before onCreate.
     */
    private lateinit var view: WebPageView

    override fun getScreenName() = "web_page"

    /**
     * Undoes the hiding that onCreate applies to OpenX-handled pages, then opens the URL.
     */
    fun showPage(url: String) {
        headerContainer()?.visibility = View.VISIBLE
        view.visibility = View.VISIBLE
        view.openUrl(url, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra or intent counts as false.
        val shouldHandleByOpenX = intent?.getBooleanExtra("ShouldHandleByOpenX", false) ?: false
        // A missing URL becomes blank, which the OpenX check below treats as nothing to show.
        val url = intent.extras?.getString("webPageUrl") ?: ""
        try {
            view = WebPageView(
                this, this, shouldHandleByOpenX
            )
        } catch (ex: Exception) {
            // Fall back to a web view built on a fresh configuration context
            ex.printStackTrace()
            // Only this fallback view swallows long clicks.
            view = WebPageView(
                createConfigurationContext(
                    Configuration()
                ), this, shouldHandleByOpenX
            ).apply { setOnLongClickListener(ConsumeLongClickListener) }
        }
        setupContent(R.string.back, view)
        // The page's own title, where its opener gives one
        intent.extras?.getString("pageTitle")?.let { title = it; supportActionBar?.title = it }

        // With the flag set and a blank URL, e.g. start(ctx, "", true), the activity finishes.
        if (shouldHandleByOpenX && url.isBlank()) {
            finish()
        } else if (shouldHandleByOpenX) {
            setupToolbar(findViewById<Toolbar>(R.id.toolbar))
            view.visibility = View.GONE
            headerContainer()?.visibility = View.GONE
        } else {
            setTheme(R.style.appThemeNoToolbar)
        }

        val type = intent.extras?.getString("webPageType")
        val subscriptionElement =
                intent.extras?.getSerializable("subscriptionElement") as SubscriptionElement?
        when {
            // Checked first, so a subscription element overrides both the page type and the URL.
            subscriptionElement != null -> {
                view.setSubscriptionToLoad(subscriptionElement)
            }
            (type != null) && (type == AnalyticsTracker.PageType.SELF_CARE_PAGE.typeName) -> {
                // Taken only when the type extra equals the self-care page's type name; a null
                // type falls through to the plain URL.
                view.loadSelfCarePage(url, extraParams())
            }
            else -> {
                view.setUrlToLoad(url)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem) =
            if (item.itemId == android.R.id.home) {
                // When the session manager or its tracker is null, the close is not reported, but
                // the activity still finishes.
                ExApplication.accessor.agamaSessionManager?.pageTracker()?.onWebPageClosed()
                finish()
                true
            } else super.onOptionsItemSelected(item)

    /**
     * super is not called; closing is handled the same way as the home button.
     */
    override fun onBackPressed() {
        ExApplication.accessor.agamaSessionManager?.pageTracker()?.onWebPageClosed()
        finish()
    }

    companion object {

        fun start(context: Context, webPageUrl: String, shouldHandleByOpenX: Boolean) {
            val intent = Intent(context, WebPageActivity::class.java)
            // start sets no title, type or subscription extras, so pages started this way load the
            // plain URL.
            intent.putExtra("webPageUrl", webPageUrl)
            intent.putExtra("ShouldHandleByOpenX", shouldHandleByOpenX)
            // With NO_HISTORY the activity is not kept in the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            context.startActivity(intent)
        }
    }

}
