/*
 * Hosts one tvapi component screen: onCreate reads a NavigationComponent from the intent, builds
 * the matching fragment through ComponentFragmentFactory and places it in fragment_container, or
 * finishes when the extra is absent. It then wires the cast view: its sheet callback keeps the
 * container's bottom padding in step with the sheet, and its view callback hands the created view
 * to the cast controller. Back presses go first to an expanded cast sheet, then to a fragment that
 * implements BackPressHandler, and only then to the default handling. castView is assigned in
 * onCreate, so the padding and back handling depend on onCreate having run.
 */
package app.norvator.tv.norvator.tvapi.tv

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.cast.callback.CastViewCallback
import app.norvator.tv.norvator.common.ViewHelpers
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import app.norvator.tv.norvator.tvapi.BackPressHandler
import app.norvator.tv.norvator.tvapi.BaseDetailsActivity
import app.norvator.tv.norvator.tvapi.ComponentFragmentFactory
import app.norvator.tv.norvator.tvapi.utils.ActivityUtils
import app.norvator.tv.norvator.tvapi.view.CastButton
import nl.wellaria.tnd.R

/**
 * This activity displays fragments for the tvapi components
 */
class TVApiSingleComponentActivity : BaseDetailsActivity<SingleComponentViewModel>(), TrackedScreen {
    override fun getScreenName() = ""

    /**
     * Cast View And Button
     */
    override fun getCastButton(): CastButton? = findViewById(ViewIds.cast_button)
    private val castViewId = R.id.cast_view

    /**
     * Lateinit and set in onCreate; updateContentPadding and onBackPressed read it, so touching it
     * before onCreate throws.
     */
    private lateinit var castView: CastView

    /**
     * Each time this callback fires the bottom padding is recomputed; both arguments are ignored
     * because the padding depends only on the cast view's current sheet state.
     */
    private val castViewSheetCallback = ViewHelpers.createBottomSheetCallback { _, _ ->
        updateContentPadding()
    }

    private val castViewCallback = object : CastViewCallback {
        override fun onSheetVisibilityChanged(visible: Boolean) {
            // A visible sheet hides the floating cast button at once, without animation.
            if (visible) getCastButton()?.hideButton(false)
        }

        override fun onViewCreated(view: View) {
            // The created view is handed to the cast controller only when one exists.
            castController?.attachView(view)
        }
    }

    override fun createViewModel(): SingleComponentViewModel {
        return ViewModelProvider(this, ExApplication.accessor.viewModelFactory)[SingleComponentViewModel::class.java]
    }

    /**
     * Reserves room at the bottom of the fragment container for the peeking cast sheet, e.g. a
     * peekHeight of 120 px gives 120 px bottom padding while the sheet is visible and 0 once it is
     * hidden; the other sides keep their padding.
     */
    private fun updateContentPadding() {
        val group = findViewById<ViewGroup>(R.id.fragment_container)
        val paddingBottom = castView.run { if (isSheetVisible()) peekHeight else 0 }
        group.setPadding(group.paddingLeft, group.paddingTop, group.paddingRight, paddingBottom)
        // With clipping off, children still draw into the padded strip, so content can show behind
        // the sheet instead of being cut off above it.
        group.clipToPadding = false
    }

    override fun onBackPressed() {
        // Order matters: an expanded sheet consumes the press by toggling, so neither the fragment
        // nor the activity sees it.
        if (castView.isSheetExpanded()) {
            castView.toggleSheet()
        } else {
            val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            // The default back handling runs unless the current fragment is a BackPressHandler and
            // reports that it handled the press.
            if (!(currentFragment is BackPressHandler && currentFragment.handleBackPressed())) {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter transition is held here and released at the end of onCreate, after the
        // fragment and cast view are set up.
        postponeEnterTransition()

        // The layout is inflated before super.onCreate, so the base class's onCreate already runs
        // with these views in place.
        setContentView(R.layout.tvapi_activity_single_component)
        super.onCreate(savedInstanceState)
        ActivityUtils.setup(this)
        intent.getParcelableExtra<NavigationComponent>("key_component_extra").also {
            if (it != null) {
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                // The fragment class is chosen by the main component's type, and the whole
                // NavigationComponent goes to it under the current_navigation_component argument.
                val fragment = ComponentFragmentFactory.createFragment(it.mainComponent.type).apply {
                    arguments = Bundle().apply {
                        putParcelable("current_navigation_component", it)
                    }
                }
                fragmentTransaction.replace(R.id.fragment_container, fragment).commit()
            } else {
                // Without the component extra there is nothing to show, so the activity closes.
                finish()
            }
        }

        // castView is assigned before the sheet callback is added, so updateContentPadding, which
        // reads it, cannot run before the assignment.
        findViewById<CastView>(castViewId).also { castView = it }.apply {
            setupCastView(this@TVApiSingleComponentActivity)
            addSheetCallback(castViewSheetCallback)
            callback = castViewCallback
        }

        startPostponedEnterTransition()
        updateCastButtonVisibility()
    }
}
