/*
 * Base screen that builds the common frame, toolbar and cast button, supplies screen dependencies
 * and tracking names, and rebuilds itself after a newer login. A screen picks one setup path.
 * setupContent inflates the static frame, adds the view and makes the toolbar the action bar.
 * setupScreen inflates the screen layout and uses whatever action bar it already has. initViews
 * needs a layout already set, because it finds the toolbar and cast button by id.
 */
package app.norvator.tv.norvator.base

import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.LoginView
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import app.norvator.tv.norvator.tvapi.view.CastButton
import nl.wellaria.tnd.R

/**
 * Base of the app's screens: a frame with a toolbar and a content container, the cast button and
 * the tracking name (getTrackingName, else getScreenName, else getPageName).
 */
abstract class BaseActivity : AppCompatActivity(), TrackedScreen {

    /** The frame that [initBaseLayout] and [setupContent] put the content in. */
    open val layoutResId: Int = R.layout.one_frame_layout_static

    /** The screen's own layout, for screens that set it themselves. */
    open fun getLayoutId(): Int = 0

    /**
     * The names fall through: a screen that overrides only getTrackingName also has that value as
     * its screen name and page name.
     */
    open fun getTrackingName(): String? = null

    open fun getScreenName(): String? = getTrackingName()

    override fun getPageName(): String? = getScreenName()

    /** Services the screen's presenters are built with. */
    val screenDependencies: ScreenDependencies by lazy { ScreenDependencies(this, ExApplication.dataProvider, ExApplication.settings) }

    fun getAppConfig() = ExApplication.settings

    /** The stamp this screen was created with; a later login makes it stale, see [ExApplication.recreateIfStale]. */
    private val recreateStamp = ExApplication.recreateStamp

    /**
     * The check runs on every resume, not only on creation, because a screen left in the back
     * stack during a login is resumed rather than created again.
     */
    override fun onResume() {
        super.onResume()
        // The login hub, which completes the login, goes on with its own screens
        if (this !is LoginView) ExApplication.recreateIfStale(this, recreateStamp)
    }

    fun initBaseLayout() {
        setContentView(layoutResId)
    }

    fun getContentContainer(): ViewGroup? = findViewById(R.id.content_container)

    fun headerContainer(): View? = findViewById(R.id.header_container)

    /**
     * Shows [view] in the frame under a toolbar titled [title].
     */
    fun setupContent(@StringRes title: Int, view: View) {
        initBaseLayout()
        // If layoutResId has no content_container, the view is not added. MATCH_PARENT makes it
        // fill the container.
        getContentContainer()?.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The toolbar is set up only after the frame is inflated, because it is found by id in
        // that frame.
        setupToolbar()
        setToolbarTitle(title)
    }

    /**
     * Shows [view] in the screen frame (top toolbar, banner, filter sheet) titled [title]; with
     * [showBack] the toolbar offers the way back.
     */
    fun setupScreen(@StringRes title: Int, showBack: Boolean, view: View) {
        setContentView(R.layout.screen_layout)
        findViewById<ViewGroup>(R.id.content_container).addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setTitle(title)
        // Unlike setupContent, no toolbar is made the action bar here, so showBack takes effect
        // only if an action bar already exists.
        supportActionBar?.setDisplayHomeAsUpEnabled(showBack)
    }

    fun filterContainer(): ViewGroup? = findViewById(R.id.filter_container)

    fun setupToolbar(toolbar: Toolbar? = findViewById(R.id.toolbar)) {
        // A layout without the toolbar id leaves the action bar as it was, so callers need not
        // check first.
        toolbar ?: return
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun setToolbarTitle(@StringRes title: Int) {
        setTitle(title)
        // Both the window title and the action bar title are set, so the title shows whether or
        // not a toolbar became the action bar.
        supportActionBar?.setTitle(title)
    }

    /** Sets up the views every screen shares: the toolbar and the cast button. */
    open fun initViews() {
        setupToolbar()
        setupCastButton()
    }

    open fun getCastButton(): CastButton? = findViewById(R.id.cast_button)

    /**
     * Shows the cast button while a Cast device is around and opens the device list on a tap.
     */
    fun setupCastButton() {
        // Screens without a cast button skip all the wiring.
        val button = getCastButton() ?: return
        val controller = ExApplication.component.castController()
        button.setOnClickListener { controller.showCastMenu(it) }
        // Observed with this activity as owner, so the button's updates follow the activity's
        // lifecycle.
        controller.castState.observe(this) { button.setCastState(it) }
    }

    /**
     * Query parameters that identify the user and device to the self-care pages.
     */
    fun extraParams(): Map<String, String> = screenDependencies.identityParams()
}
