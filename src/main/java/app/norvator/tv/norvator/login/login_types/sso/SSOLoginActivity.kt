/*
 * Hosts a single sign-on web flow. onCreate inflates the screen, creates the web view, builds the
 * activity actions and then the SSOLoginPresenter from them, and loads the presenter's start URL.
 * URLs passed to handleUrl go to the presenter first and are loaded in the web view only when the
 * presenter does not handle them. The presenter is released in onDestroy, and the toolbar home
 * button finishes the activity.
 */
package app.norvator.tv.norvator.login.login_types.sso

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.core.widget.ContentLoadingProgressBar
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.login.actions.LoginActivityActions
import app.norvator.tv.norvator.webpage.WebPageLoader
import nl.wellaria.tnd.R

class SSOLoginActivity : BaseActivity() {

  private lateinit var activityActions: LoginActivityActions

  private lateinit var presenter: SSOLoginPresenter

  /**
   * Resolved on first use, which is when the presenter is built in onCreate.
   */
  private val dp: DataProvider by lazy { ExApplication.accessor.dataProvider }

  private lateinit var webView: WebView

  private lateinit var progressBar: ContentLoadingProgressBar


  @LayoutRes
  override val layoutResId: Int = R.layout.one_frame_layout_sso_login


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)


    setupContent(R.string.login_method_sso, layoutInflater.inflate(R.layout.sso_login_activity, null, false))

    // Must be assigned before setupWebView, which hands the progress bar to the web view factory.
    progressBar = findViewById(R.id.devices_progress_id)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)


    setupWebView()
    setupActivityActions()

    // Built after setupActivityActions because it needs activityActions; the web view must also
    // exist before the start URL is loaded.
    presenter = SSOLoginPresenter(dp, activityActions, getAppConfig())
    webView.loadUrl(presenter.getStartUrl())

  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.onDestroy()
  }


  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        finish()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }


  private fun setupWebView() {
    // The new web view is inserted at index 0, below any other children of the container.
    webView = WebPageLoader.WebViewFactory.createWebView(this, progressBar)
    val frameLayout = findViewById<FrameLayout>(R.id.webview_container)
    frameLayout.addView(webView, 0)
  }


  // Lets the presenter handle the link first; otherwise loads it in the web view.
  fun handleUrl(url: String): Boolean {
    var handled = presenter.handleLink(url)
    if (!handled) {
      webView.loadUrl(url)
    }
    // Returns true whether the presenter or the web view took the URL.
    return true
  }


  private fun setupActivityActions() {
    activityActions = object : LoginActivityActions(this) {
      override fun showError() {
        super.showError()
      }

      override fun setProgressVisible(visible: Boolean) {
      }
    }
  }


  override fun getPageName(): String = "ssologin_page"


}
