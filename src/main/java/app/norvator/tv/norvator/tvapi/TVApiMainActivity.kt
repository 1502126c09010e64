/*
 * Hosts the main TV screen: a bottom navigation bar built from the device profile, a fragment
 * container where components open, and a cast sheet under them. MainViewModel's navigation state
 * drives it. Each populated state fills the menu with one item per top-level component, whose item
 * id is its list index. It then styles the bar, marks the current component, and opens either the
 * saved selected index or the component named in the intent extras. Other screens reach components
 * through createIntent and onNewIntent, openComponent and openSingleComponent, all of which hand
 * off to ComponentNavigator. Members, GDPR consent and CSAT survey flows come from view-model
 * observers and return through onActivityResult.
 */
package app.norvator.tv.norvator.tvapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.UsabillaLauncher
import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.cast.callback.CastViewCallback
import app.norvator.tv.norvator.common.AuthState
import app.norvator.tv.norvator.common.DialogsFactory
import app.norvator.tv.norvator.common.ViewHelpers
import app.norvator.tv.norvator.common.createActivityOptions
import app.norvator.tv.norvator.common.hasNoFragments
import app.norvator.tv.norvator.ds.glide.ScaleTransformation
import app.norvator.tv.norvator.ds.providers.Translator
import app.norvator.tv.norvator.gdpr.GdprConfigureActivity
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.DeviceProfile
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.BottomComponent
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.settings.AppPreferences
import app.norvator.tv.norvator.tools.analytics.AnalyticsTracker
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import app.norvator.tv.norvator.settings.csat.CsatState
import app.norvator.tv.norvator.tvapi.members.MembersActivity
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity
import app.norvator.tv.norvator.tvapi.filters.FilterView
import app.norvator.tv.norvator.tvapi.utils.AuthLauncher
import app.norvator.tv.norvator.tvapi.utils.AuthNavigator
import app.norvator.tv.norvator.tvapi.view.CastButton
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.norvator.tv.norvator.webpage.WebPageLauncher

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.tvapi_activity_main.*
import nl.wellaria.tnd.R
import javax.inject.Inject
import tv.norvator.norvator_components.getTintedDrawable

/**
 * Shows or hides the bottom bar in onFragmentShown, according to the fullscreen flag in the shown
 * fragment's arguments.
 */
class TVApiMainActivity : BaseDetailsActivity<MainViewModel>(), TrackedScreen {

    /**
     * Tracks the last members flag seen; UNDEFINED means no value has arrived yet, so the first
     * emission is only recorded.
     */
    enum class MembersState {
        ENABLED, DISABLED, UNDEFINED;

        companion object {
            fun fromBoolean(state: Boolean) = if (state) ENABLED else DISABLED
        }
    }

    companion object {

        /**
         * Builds the intent that opens a single component in this activity;
         * handleOpenComponentIntent reads the same action and extra keys on create or on a new
         * intent.
         */
        @JvmStatic
        @JvmOverloads
        fun createIntent(
            context: Context,
            component: SingleComponentType,
            intentExtras: Bundle? = null,
            fullscreen: Boolean = true
        ): Intent {

            return Intent(context, TVApiMainActivity::class.java).apply {
                // With SINGLE_TOP, an instance already on top receives the intent in onNewIntent
                // instead of a new activity being created.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                action = "action_open_component"
                putExtra("key_component", component)
                putExtra("key_component_fullscreen", fullscreen)

                // Caller extras are merged after the component keys, so a caller bundle holding
                // the same keys overrides them.
                intentExtras?.also { extras ->
                    putExtras(extras)
                }
            }
        }
    }

    @Inject
    lateinit var prefs: AppPreferences
    @Inject
    lateinit var translator: Translator
    @Inject
    lateinit var analytics: AnalyticsTracker

    private val castViewId: Int = R.id.cast_view

    /**
     * Found in onCreate; the sheet callback and back handling read it, so they must not run before
     * onCreate has assigned it.
     */
    private lateinit var castView: CastView

    private lateinit var fragmentContainer: FrameLayout

    /**
     * Lazy, because reading resources needs the activity's context, which is not attached while
     * fields are initialised.
     */
    private val transition: Transition by lazy {
        ChangeBounds().apply {
            interpolator = FastOutSlowInInterpolator()
            duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        }
    }

    /**
     * Forwards a device click to the playback controller and hides the cast button when the sheet
     * expands; both return values may be null, in which case nothing happens.
     */
    private val castViewCallback = object : CastViewCallback {
        override fun onDeviceClicked(view: View) {
            getPlaybackController()?.onCastButtonClick(view)
        }

        override fun onSheetStateChanged(sheetExpanded: Boolean) {
            if (sheetExpanded) {
                getCastButton()?.hideButton(false)
            }
        }
    }

    /**
     * Re-applies the container's bottom padding on every sheet change, but only once a fragment
     * view is in the container.
     */
    private val castViewSheetCallback = ViewHelpers.createSheetCallback { _, _ ->
        if (fragmentContainer.childCount != 0)
            applyContentPadding()
    }

    /**
     * Keeps content clear of the collapsed cast sheet: the padding equals peekHeight while the
     * sheet is visible and 0 otherwise, e.g. a peek of 64 px gives 64 px bottom padding.
     */
    private fun applyContentPadding() {
        findViewById<ViewGroup>(R.id.fragment_container).let { layout ->
            val bottomPadding = if (castView.isSheetVisible()) castView.peekHeight else 0
            layout.setPadding(layout.paddingLeft, layout.paddingTop, layout.paddingRight, bottomPadding)
            // With clipping off, children still draw and scroll into the padded strip rather than
            // being cut at its edge.
            layout.clipToPadding = false
        }
    }


    private var membersState = MembersState.UNDEFINED


    /**
     * Shows a dialog when AuthNavigator reports Play Services as unavailable; onCreate defers this
     * with runWhenReady.
     */
    private fun showPlayServicesErrorIfMissing() {
        if (!AuthNavigator.isPlayServicesAvailable(this)) {
            DialogsFactory.showMissingGooglePlayServices(this)
        }
    }

    /**
     * The filter view is looked up by its tag anywhere under the window's content root; if none is
     * found, or it is not a FilterView, nothing is hidden.
     */
    private fun hideFilterView() {
        window.findViewById<ViewGroup>(android.R.id.content)
            .findViewWithTag<View>(FilterView.TAG)?.also {
                (it as? FilterView)?.hide()
            }
    }

    private fun isFilterViewVisible(): Boolean {
        val filterViewGroup = window.findViewById<ViewGroup>(android.R.id.content)
        val view = filterViewGroup.findViewWithTag<View>(FilterView.TAG)
        // True only for a FilterView with that tag that is VISIBLE; INVISIBLE or GONE count as
        // hidden.
        return view != null && (view as? FilterView)?.visibility == View.VISIBLE
    }

    /**
     * Each GDPR event shows the consent dialog and maps the user's choice to a view-model call or
     * the configure screen.
     */
    private fun observeGdprEvents() {
        viewModel.gdprDialogEvent().observe(this, Observer {
            // Events arriving while the activity is below RESUMED are dropped, not queued, so no
            // dialog is shown for them.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                return@Observer
            }

            // The subscription is added to disposables, so the dialog's stream is released
            // together with the activity's other subscriptions.
            disposables.add(
                DialogsFactory.showConsentDialog(this)
                    .subscribe(Consumer { authState ->
                        when (authState) {
                            is AuthState.AuthStateKind -> viewModel.acceptGdpr()
                            is AuthState.ConfigureRequested -> {
                                // Request code 2 is matched in onActivityResult, where an OK
                                // result tracks engagement.
                                startActivityForResult(
                                    GdprConfigureActivity.createIntent(
                                        this,
                                        GdprConfigureActivity.BackButtonType.POPUP
                                    ),
                                    2
                                )
                            }
                            is AuthState.ConsentRejected -> viewModel.rejectGdpr()
                        }
                        // Logged after every handled choice, with a label taken from the resulting
                        // auth state.
                        analytics.logEvent("first time", authState.analyticsLabel())
                    }, Consumer {
                        Log.e(javaClass.simpleName, "There was an error showing GDPR dialog", it)
                    })
            )
        })
    }

    /**
     * Opens the forced member chooser when the members flag turns on after the first value; the
     * first value only sets the baseline.
     */
    private fun observeMembersState() {

        viewModel.membersEnabled().observe(this, Observer { isMembersEnabled ->
            val newState = MembersState.fromBoolean(isMembersEnabled)

            // Example: the first emission true sets ENABLED and opens nothing; a later false then
            // true goes DISABLED, then ENABLED and launches the chooser.
            if (membersState == MembersState.UNDEFINED) {
                membersState = newState
                return@Observer
            }

            // Repeated equal values are ignored, so only real changes can launch the chooser.
            if (membersState != newState) {
                membersState = newState

                // The state is checked again when the runnable runs, so a flag that flips back to
                // disabled before the view model is ready opens nothing.
                viewModel.runWhenReady(Runnable {
                    if (membersState == MembersState.ENABLED) {
                        startActivityForResult(Intent(this, MembersActivity::class.java).also {
                            it.action = MembersActivity.ACTION_CHOOSE_MEMBER_FORCED
                        }, 1)
                    }
                })

            }
        })
    }

    /**
     * Opens the survey page only when the view model has a questionnaire URL; the page title comes
     * from the translator.
     */
    private fun openCsatQuestionnaire() {
        viewModel.csatQuestionnaireUrl()?.also { url ->
            startActivity(Intent(this, WebPageActivity::class.java).also {
                it.putExtra("webPageUrl", url)
                it.putExtra("pageTitle", translator.translate("sg.ui.csat.questionnaire"))
            })
        }
    }

    private fun resetNavigation() {
        // The menu is cleared before it is rebuilt from the navigation state, whose earlier
        // observer goes so that only one rebuilds it.
        navigation.menu.clear()
        viewModel.navigationState().removeObservers(this)
        observeNavigationState()
    }

    /**
     * Rebuilds the bottom bar from each navigation state; Populated states drive the UI, while the
     * two error states are only logged.
     */
    private fun observeNavigationState() {
        viewModel.navigationState().observe(this, Observer { state ->
            hideProgress()
            if (state is ViewState.Populated) {
                val isLoggedIn = state.data.isLoggedIn
                state.data.deviceProfile.also { deviceProfile ->
                    // A survey the device profile enables is offered once, at the next resume
                    if (deviceProfile.system?.parameters?.isCsatEnabled == true && prefs.csatState() == CsatState.NONE) {
                        // Moves only from NONE, so a survey already pending or shown is not armed
                        // again.
                        prefs.setCsatState(CsatState.SHOULD_TRIGGER)
                    }
                    // Menu items get the component's list index as their item id, and adding stops
                    // once maxItemCount items exist; with 7 components and a maximum of 5, items 0
                    // to 4 are added.
                    deviceProfile.ui.ui.forEachIndexed { index, navigationComponent ->
                        if (navigation.menu.size() != navigation.maxItemCount) {
                            val menuTitle = navigationComponent.label ?: navigationComponent.title
                            // The label is preferred over the title when both are present.
                            navigation.menu.add(Menu.NONE, index, Menu.NONE, menuTitle).apply {
                                icon = createNavIcon(navigationComponent.id, navigationComponent.icon, isLoggedIn)
                            }
                        }
                    }

                    // Run after the items exist, because it selects by item id.
                    selectCurrentComponent(deviceProfile)

                    styleBottomNavigation(deviceProfile.ui.ui, isLoggedIn)

                    // A selected item's id is the index into deviceProfile.ui.ui, which is how
                    // openComponentAtIndex finds the component.
                    navigation.setOnNavigationItemSelectedListener { item ->
                        openComponentAtIndex(deviceProfile, item.itemId, intent.getStringExtra("component_id"))
                    }

                    // A fresh start with no fragments and no extras opens the saved selected
                    // index; otherwise any component named in the extras is opened.
                    if (supportFragmentManager.hasNoFragments() && intent.extras == null) {
                        openComponentAtIndex(deviceProfile, viewModel.selectedIndex(), null)
                    } else {
                        handleComponentExtra(deviceProfile)
                    }
                }
            } else {
                if (state is ViewState.NorvatorError) {
                    Log.d("TVApiMain", "NorvatorError: ${state.norvatorError}")
                } else if (state is ViewState.ThrowableError) {
                    Log.d("TVApiMain", "ThrowableError: ${state.throwable}")
                }
            }
        })
    }

    override fun createViewModel(): MainViewModel {
        return ViewModelProvider(this, ExApplication.viewModelFactory).get(MainViewModel::class.java)
    }

    override fun getCastButton(): CastButton? {
        return cast_button
    }

    /**
     * Order matters: injection must happen before the intent handlers use injected fields, and
     * castView must be found before its sheet callback can run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.tvapi_activity_main)
        super.onCreate(savedInstanceState)

        ExApplication.component.inject(this)
        // A launch built by createIntent opens its single component straight away.
        handleOpenComponentIntent(intent)
        openNotificationAction()

        AuthLauncher.attach(this)

        fragmentContainer = findViewById(R.id.fragment_container)
        castView = findViewById(castViewId)
        castView.setupCastView(this)
        castView.addSheetCallback(castViewSheetCallback)
        castView.callback = castViewCallback

        // The members and GDPR observers are registered after the views are set up, because their
        // handlers can start activities and show dialogs.
        observeNavigationState()
        observeMembersState()
        observeGdprEvents()
        // once the device profile and its translations are in
        viewModel.runWhenReady(Runnable { showPlayServicesErrorIfMissing() })
    }

    /**
     * Without calling setIntent, the activity's intent property keeps the earlier intent; only the
     * new one is checked for a component to open.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleOpenComponentIntent(intent)
    }

    /**
     * Shows pending Usabilla feedback, then the CSAT dialog if the navigation observer armed it.
     */
    override fun onResume() {
        super.onResume()
        if (UsabillaLauncher.isEnabled()) {
            UsabillaLauncher.pendingFeedback()?.also {
                UsabillaLauncher.show(this, supportFragmentManager)
            }
        }

        // The state becomes TRIGGERED before the dialog shows, so the survey is offered once even
        // if showCsatDialog returns null.
        if (prefs.csatState() == CsatState.SHOULD_TRIGGER) {
            prefs.setCsatState(CsatState.TRIGGERED)
            DialogsFactory.showCsatDialog(this, translator, analytics, ::openCsatQuestionnaire)?.apply {
                show()
            }
        }
    }

    override fun getScreenName(): String {
        return ""
    }

    /**
     * Re-runs handling of the component extras against the current populated state; if the state
     * is empty or not populated, nothing happens.
     */
    fun reloadComponent() {
        viewModel.navigationState().value?.also { state ->
            if (state is ViewState.Populated) {
                handleComponentExtra(state.data.deviceProfile)
            }
        }
    }

    /**
     * Request 1 comes from the forced member chooser and rebuilds the navigation whatever the
     * result; other codes without a matching case are forwarded to every attached fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            resetNavigation()
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // Item id 0 is the first top-level component; setting it fires the selection listener,
            // which opens that component.
            navigation.selectedItemId = 0
            ExApplication.trackEngagement(this)
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            ExApplication.trackEngagement(this)
        } else {
            supportFragmentManager.fragments.forEach {
                it.onActivityResult(requestCode, resultCode, data)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back first collapses an expanded cast sheet, then hides a visible filter view, then lets the
     * current fragment consume it, and only then falls through to the default.
     */
    override fun onBackPressed() {
        if (castView.isSheetExpanded()) {
            castView.toggleSheet()
            return
        }

        if (isFilterViewVisible()) {
            hideFilterView()
            return
        }

        (supportFragmentManager.findFragmentById(R.id.fragment_container) as? BackPressHandler)?.also { frag ->
            if (frag.handleBackPressed()) return
        }
        super.onBackPressed()
    }

    private fun getMenuItem(index: Int): MenuItem {
        return navigation.menu.getItem(index)
    }

    /**
     * Marks the bar item of the parent that owns the component now shown, when that fragment is a
     * ComponentFragment whose navigation component is a BottomComponent.
     */
    private fun selectCurrentComponent(deviceProfile: DeviceProfile) {
        val mainFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)

        // Select current component in navigation menu
        (mainFragment as? ComponentFragment)?.also { currentFragment ->
            (currentFragment.navigationComponent as? BottomComponent)?.also { bottomComponent ->
                val parentIndex = deviceProfile.ui.indexOfComponent(
                    bottomComponent.mainComponent.type,
                    bottomComponent.id
                )

                // An index outside the list, such as -1 for a component not found, leaves the
                // selection as it is.
                if (parentIndex !in 0 until deviceProfile.ui.ui.size) {
                    return
                }

                viewModel.setSelectedIndex(parentIndex)
                navigation.selectedItemId = viewModel.selectedIndex()
            }
        }
    }

    /**
     * Known component ids get a fixed pair of normal and selected glyphs; "more" shows the member
     * drawable when logged in, and any other id uses the component's own icon.
     */
    private fun createNavIcon(componentId: String?, componentIcon: String?, isLoggedIn: Boolean): Drawable? {
        return when (componentId) {
            "home" -> getTintedDrawable("e900") {
                selectedIcon("e966")
            }
            "search" -> getTintedDrawable("e90d") {
                selectedIcon("e967")
            }
            "livetv" -> getTintedDrawable("e964") {
                selectedIcon("e968")
            }
            "recordings" -> getTintedDrawable("e909") {
                selectedIcon("e965")
            }
            "more" -> {
                if (isLoggedIn) {
                    ContextCompat.getDrawable(this, R.drawable.bg_member_menu_item)
                } else {
                    getTintedDrawable("e91c")
                }
            }
            else -> getTintedDrawable(componentIcon.orEmpty())
        }
    }

    /**
     * Opens a top component of the parent behind menuItem when its id matches; otherwise it
     * selects that parent's item, which opens the parent through the selection listener.
     */
    private fun openTopComponent(deviceProfile: DeviceProfile, menuItem: MenuItem, componentId: String?) {
        val parent = deviceProfile.ui.ui[menuItem.itemId]
        val component = parent.topComponents.find { it.id == componentId }
        component?.also { topComponent ->
            ComponentNavigator.navigate(supportFragmentManager, parent, null, topComponent, parent.topComponents)
        } ?: run {
            navigation.selectedItemId = menuItem.itemId
        }
    }

    /**
     * Returns true so the bottom bar marks the tapped item as selected.
     */
    private fun openComponentAtIndex(deviceProfile: DeviceProfile, index: Int, componentId: String?): Boolean {
        val component = deviceProfile.ui.ui[index]
        // A componentId may be passed to ComponentNavigator along with the component.
        ComponentNavigator.navigate(supportFragmentManager, component, componentId)
        viewModel.setSelectedIndex(index)
        return true
    }

    /** A push notification's link, handed on by the splash, opens as the app opens links. */
    private fun openNotificationAction() {
        intent.getStringExtra(SplashActivity.EXTRA_NOTIFICATION_ACTION)?.let { url ->
            // Consumed, so that home opens its first page as a start without extras does
            intent.removeExtra(SplashActivity.EXTRA_NOTIFICATION_ACTION)
            // The link is passed as the data of an otherwise empty intent, the form
            // WebPageLauncher is handed here.
            WebPageLauncher(this, ExApplication.dataProvider).launch(Intent().setData(Uri.parse(url)))
        }
    }

    /**
     * Acts only on intents with the open-component action and a SingleComponentType extra; a
     * missing fullscreen flag reads as false.
     */
    private fun handleOpenComponentIntent(intent: Intent?) {
        intent?.takeIf { it.action == "action_open_component" }?.also { safeIntent ->
            (safeIntent.getSerializableExtra("key_component") as? SingleComponentType)?.also { component ->
                val fullscreen = safeIntent.getBooleanExtra("key_component_fullscreen", false)
                // All of the intent's extras are passed on, including the component keys
                // themselves.
                openSingleComponent(component, safeIntent.extras, fullscreen = fullscreen)
            }
        }
    }

    /**
     * Wraps the type's name in a FullscreenComponent and shows it through ComponentNavigator; null
     * extras become an empty Bundle.
     */
    fun openSingleComponent(
        singleComponentType: SingleComponentType,
        intentExtras: Bundle? = null,
        sharedViews: List<View> = emptyList(),
        fullscreen: Boolean = false,
        newFragment: Fragment? = null,
        containerId: Int = 0
    ) {
        val component = FullscreenComponent(singleComponentType.name)
        ComponentNavigator.showFullscreen(
            supportFragmentManager,
            component,
            sharedViews,
            intentExtras ?: Bundle(),
            fullscreen,
            newFragment,
            containerId
        )
    }

    /**
     * The first child of the bar is taken as its menu view, and each item view is styled according
     * to the component at the same index.
     */
    private fun styleBottomNavigation(navigations: List<NavigationComponent>, isLoggedIn: Boolean) {
        val menuView = navigation.getChildAt(0) as BottomNavigationMenuView

        for (index in 0 until menuView.childCount) {
            val iconView = menuView.getChildAt(index) as BottomNavigationItemView
            val labelView = iconView.findViewById<AppCompatTextView>(R.id.largeLabel)

            // Menu view child index is matched to navigations[index]. This holds because items
            // were added in list order starting at index 0.
            val item = navigations[index]
            // A logged-in "more" item hides both labels by setting a size of 0 and turns its icon
            // into the avatar.
            if (item.id == "more" && isLoggedIn) {
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0f)
                iconView.findViewById<AppCompatTextView>(R.id.smallLabel).setTextSize(TypedValue.COMPLEX_UNIT_SP, 0f)

                iconView.findViewById<AppCompatImageView>(R.id.icon).also { icon ->
                    styleMenuItemIcon(icon)
                    observeAvatar(icon)
                }

            } else {
                // Other items get a transparent icon background and a 13sp label with no padding,
                // ending in an ellipsis when too long.
                iconView.findViewById<AppCompatImageView>(R.id.icon).apply {
                    background = ColorDrawable(ContextCompat.getColor(context, R.color.transparent))
                }
                labelView.setPadding(0, 0, 0, 0)
                labelView.ellipsize = TextUtils.TruncateAt.END
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            }
        }
    }

    /**
     * Finds where a component lives: first as a top-level parent, otherwise among the parents' top
     * components.
     */
    private fun selectComponent(deviceProfile: DeviceProfile, componentType: ComponentType, componentId: String?) {
        val directIndex = deviceProfile.ui.indexOfComponent(componentType, componentId)

        // A direct hit is opened through its own menu item, with componentId passed on for a
        // matching top component.
        if (directIndex >= 0) {
            openTopComponent(deviceProfile, getMenuItem(directIndex), componentId)
            return
        }

        // Top components match on type, plus id when one is given; a blank id matches the first of
        // that type, and a match is opened for each parent that has one.
        deviceProfile.ui.ui.forEachIndexed { parentIndex, parent ->
            val topIndex = parent.topComponents.indexOfFirst {
                (componentType == it.mainComponent.type) &&
                    (componentId.isNullOrBlank() || it.id == componentId)
            }

            if (topIndex >= 0) {
                openTopComponent(deviceProfile, getMenuItem(parentIndex), parent.topComponents[topIndex].id)
            }
        }
    }

    /**
     * Opens the component named by the component_type and component_id extras, if there are any.
     */
    private fun handleComponentExtra(deviceProfile: DeviceProfile) {
        if (!intent.hasExtra("component_type")) {
            return
        }

        // The extra must hold a ComponentType, because the cast here is not a safe cast.
        val openType = intent.getSerializableExtra("component_type") as ComponentType
        val openId = intent.getStringExtra("component_id")

        // The extras are removed before opening, so a later navigation state or reloadComponent
        // does not open the same component again.
        intent.removeExtra("component_id")
        intent.removeExtra("component_type")

        selectComponent(deviceProfile, openType, openId)
    }

    /**
     * Opens a component in place when its type is the main type of some top-level parent, and in
     * TVApiSingleComponentActivity otherwise.
     */
    fun openComponent(type: ComponentType, navigationComponent: NavigationComponent, id: String?) {
        viewModel.navigationState().value?.also { state ->
            if (state is ViewState.Populated) {
                val typeFound = state.data.deviceProfile.ui.ui.any {
                    it.mainComponent.type == type
                }

                // not a top level component type: open it in its own activity
                if (!typeFound) {
                    startActivity(
                        Intent(this, TVApiSingleComponentActivity::class.java).also {
                            it.putExtra("key_component_extra", navigationComponent)
                        },
                        createActivityOptions(this))
                } else {
                    selectComponent(state.data.deviceProfile, type, id)
                }
            } else {
                // Any state other than Populated shows an error snackbar; a null state does
                // nothing.
                DialogsFactory.showSnackbarWithOffset(this.fragmentContainer, getString(R.string.unknown_error_message))
            }
        }
    }

    /**
     * The tint is cleared, so a loaded avatar keeps its own colours over the member background.
     */
    private fun styleMenuItemIcon(icon: AppCompatImageView) {
        icon.setBackgroundResource(R.drawable.bg_member_menu_item)
        if (icon.drawable != null) {
            DrawableCompat.setTintList(icon.drawable, null)
        }

        // Padding and size come from dimension resources, so the avatar is a square of
        // avatar_bottom_menu_size.
        baseContext.resources.getDimensionPixelSize(R.dimen.spaceQuarter).also {
            icon.setPadding(it, it, it, it)
        }

        baseContext.resources.getDimensionPixelSize(R.dimen.avatar_bottom_menu_size).also {
            icon.layoutParams.width = it
            icon.layoutParams.height = it
        }
    }

    /**
     * Every avatar URL emitted loads into the icon at half size, cropped to a circle and skipping
     * both the memory and the disk cache.
     */
    private fun observeAvatar(icon: AppCompatImageView) {
        // ViewModelProvider returns the MainViewModel already held for this activity, so this
        // observes the same view model as the rest of the screen.
        createViewModel().avatarUrl().observe(this, Observer { avatarUrl ->
            Glide.with(this).load(avatarUrl)
                .dontAnimate()
                .sizeMultiplier(0.5f)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(
                    CenterInside(),
                    CircleCrop(),
                    ScaleTransformation(0.98f)
                )
                .placeholder(R.drawable.bg_member_menu_item)
                .into(icon)
        })
    }

    /**
     * A fragment without arguments counts as fullscreen, so the bar is moved off the screen.
     */
    override fun onFragmentShown(fm: FragmentManager, fragment: Fragment, v: View) {
        super.onFragmentShown(fm, fragment, v)
        val shouldShowBottomNav = fragment.arguments?.let {
            !it.getBoolean(ComponentNavigator.KEY_IS_FULLSCREEN)
        } ?: false

        navigation.updateLayoutParams<ConstraintLayout.LayoutParams> {
            // When fullscreen, the bar's top is pinned to the parent's
            // bottom, pushing it below the screen. Otherwise its bottom sits on the parent's
            // bottom.
            topToBottom = if (shouldShowBottomNav) ConstraintSet.UNSET else ConstraintSet.PARENT_ID
            bottomToBottom = if (!shouldShowBottomNav) ConstraintSet.UNSET else ConstraintSet.PARENT_ID
        }

        // The constraint change animates with the shared ChangeBounds transition, sliding the bar
        // in or out.
        TransitionManager.beginDelayedTransition(coordinator_layout, transition)
    }
}
