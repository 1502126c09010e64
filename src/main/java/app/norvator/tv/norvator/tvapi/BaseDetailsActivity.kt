/*
 * Subclasses get a lazily resolved view model, a CompositeDisposable cleared on destroy, an
 * optional Cast controller and a callback for each fragment view their own fragment manager
 * creates. The cast button shows only while Cast reports a state other than unavailable.
 */
package app.norvator.tv.norvator.tvapi

import android.os.Bundle
import android.view.View
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.common.ui.DisplayUtils
import app.norvator.tv.norvator.playback.cast.CastController
import app.norvator.tv.norvator.playback.cast.CastState
import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the TV API screens: a view model, subscriptions that end with the screen, the Cast
 * controller and the hook for each fragment shown.
 */
abstract class BaseDetailsActivity<VM : ViewModel> : BaseActivity() {

    /**
     * Set by attachViewModel or on the first read of viewModel; if nothing is attached and
     * createViewModel is not overridden, that first read throws.
     */
    private var attachedViewModel: VM? = null

    /** The screen's view model: the one attached before onCreate, else the one created. */
    val viewModel: VM
        get() = attachedViewModel ?: createViewModel().also { attachedViewModel = it }

    /**
     * onDestroy clears it: each subscription is disposed, and the container stays usable.
     */
    protected val disposables = CompositeDisposable()

    /** The app's Cast controller, when Cast runs on this device. */
    val castController: CastController? by lazy { ExApplication.component.castController() }

    /** The view model the cast button follows, if the screen has one. */
    open val castViewModel: CastViewModel? get() = null

    open fun createViewModel(): VM = throw IllegalStateException("no view model attached before onCreate")

    /**
     * A later call replaces the view model that reads return from then on.
     */
    fun attachViewModel(viewModel: VM) {
        attachedViewModel = viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callbacks are not recursive, so only this manager's fragments are reported, not
        // their children.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                onFragmentShown(fm, f, v)
            }
        }, false)
        setupCastButton()
    }

    override fun onDestroy() {
        // Clearing before super.onDestroy ends the subscriptions while the activity is still
        // intact.
        disposables.clear()
        super.onDestroy()
    }

    open fun onFragmentShown(fm: FragmentManager, fragment: Fragment, v: View) {}

    /**
     * Observes with this activity as owner, so updates stop when it is destroyed.
     */
    fun <T> observe(liveData: LiveData<T>, onChange: (T) -> Unit) = liveData.observe(this) { onChange(it) }

    fun hideProgress() {
        // Nothing happens without a view of id android.R.id.progress; ContentLoadingProgressBar
        // may delay the hide until it has shown for its minimum time.
        findViewById<ContentLoadingProgressBar>(android.R.id.progress)?.hide()
    }

    fun isTablet(): Boolean = DisplayUtils.isTablet(this)

    /** Phones play full screen in landscape. */
    fun isLandscapeRequested(): Boolean = DisplayUtils.isLandscape(this)

    /** The cast button shows only while a Cast device is around. */
    fun updateCastButtonVisibility() {
        // No controller or no current state counts as unavailable, so the button hides.
        val available = castController?.castState?.value?.let { it != CastState.STATE_UNAVAILABLE } ?: false
        getCastButton()?.visibility = if (available) View.VISIBLE else View.GONE
    }

    /** What handles the cast button of this screen. */
    fun getPlaybackController(): PlaybackController? = castController?.let { PlaybackController(it) }

    /**
     * Each call makes a new wrapper, all around the same controller.
     */
    class PlaybackController(private val castController: CastController) {
        fun onCastButtonClick(view: View) = castController.showCastMenu(view)
    }
}
