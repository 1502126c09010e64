/*
 * Hosts a details screen that plays a title at the top and lists its rows below, driven by a view
 * model built with the page id from the launching intent. Intents hand an asset or a media
 * identifier to the view model. Its LiveData streams then feed the list adapter, the blurred
 * backdrop and the player, and a new media identifier may rebuild the player. One ConstraintSet,
 * cloned from the root layout during setup, is edited by two layout routines and applied on
 * rotation, full-screen toggles and cast changes, while fullScreenEnabled records the current
 * state. On phones the screen locks orientation while toggling and a sensor listener releases the
 * lock; list actions return through an inner callback that can flag other screens to reload on
 * destroy.
 */
package app.norvator.tv.norvator.tvapi.details

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.OrientationEventListener
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.cast.callback.CastViewCallback
import app.norvator.tv.norvator.common.DialogsFactory
import app.norvator.tv.norvator.common.ValueWrapper
import app.norvator.tv.norvator.common.finishScreen
import app.norvator.tv.norvator.common.withProgress
import app.norvator.tv.norvator.ds.glide.OverlayTransformation
import app.norvator.tv.norvator.ds.glide.loadUrl
import app.norvator.tv.norvator.ds.models.listeners.Condition
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.playback.MediaIdentifier
import app.norvator.tv.norvator.playback.PlayerView
import app.norvator.tv.norvator.playback.cast.CastState
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import app.norvator.tv.norvator.tvapi.BaseDetailsActivity
import app.norvator.tv.norvator.tvapi.utils.extractPageId
import app.norvator.tv.norvator.tvapi.utils.isAutoRotationEnabled
import app.norvator.tv.norvator.tvapi.utils.isLandscape
import app.norvator.tv.norvator.tvapi.utils.useTabletLayout
import app.norvator.tv.norvator.tvapi.view.CastButton
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.tvapi_details_activity.*
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nl.wellaria.tnd.BuildConfig
import nl.wellaria.tnd.R

class TvApiDetailsActivity : BaseDetailsActivity<TvApiDetailsViewModel>(), TrackedScreen {

    /**
     * Shared by every animated layout change in toggleFullScreen; when an animation ends, the
     * player controls are laid out again so they match the final player size.
     */
    private val rotateTransition: AutoTransition = AutoTransition().also {
        it.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                playerView?.controls?.relayout()
            }
        })
    }

    /**
     * Assigned in setupOrientationListener during onCreate and disabled in onDestroy; reading it
     * before assignment throws, as with any lateinit property.
     */
    private lateinit var orientationEventListener: OrientationEventListener
    private val mainAdapter: DetailsAdapter = DetailsAdapter()

    /**
     * Set by the adapter callback after bookmark, reminder, recording and PVR actions, and read
     * once in onDestroy to decide whether to broadcast detailsChanged.
     */
    private var shouldReloadData: Boolean = false

    /**
     * True while the player fills the screen; the layout routines, cast button placement and
     * system UI handling all read it, and only setFullScreen writes it.
     */
    private var fullScreenEnabled = false
    /**
     * Null until the first media identifier arrives; resetPlayer replaces it when the media type
     * changes, so every use goes through a safe call.
     */
    private var playerView: PlayerView? = null
    /**
     * Working copy of the root constraints, cloned in setupViews; the layout routines only edit
     * it, and nothing changes on screen until applyTo runs.
     */
    private val constraintSet: ConstraintSet = ConstraintSet()

    private lateinit var castView: CastView

    /**
     * Stopping a cast reloads the player locally, and a finished cast that returns home hides the
     * cast button with hideButton(false).
     */
    private val castViewCallback = object : CastViewCallback {
        override fun onDeviceClicked(view: View) {
            castController?.showCastMenu(view)
        }

        override fun onStopCasting() {
            playerView?.reload()
        }

        override fun onCastFinished(goToHome: Boolean) {
            if (goToHome) {
                getCastButton()?.hideButton(false)
            }
        }
    }

    private val adapterCallback = AdapterCallback()

    /** The last message the view model gave, for a screen that closes before showing a title. */
    private var lastNotification: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // The page id comes from the launching intent, and the model is attached before
        // setContentView and the base onCreate run.
        val model =
            ViewModelProvider(this, ExApplication.viewModelFactory).get(TvApiDetailsViewModel::class.java)
                .apply { setPageId(extractPageId()) }
        attachViewModel(model)

        setContentView(R.layout.tvapi_details_activity)
        super.onCreate(savedInstanceState)
        // Starts unlocked; lockOrientation and the cast state observer lock it later on phones.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        setupWindowFlags()
        // On Android Q and later the shared element enter transition waits until the views and
        // view model are bound below, then starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            postponeEnterTransition()
        }
        initAppState()

        castView = findViewById(R.id.cast_view)
        castView.setupCastView(this)

        castView.callback = castViewCallback

        // The launch intent takes the same path as later intents, so an asset or media identifier
        // extra reaches the view model here.
        onNewIntent(intent)

        setupOrientationListener()
        setupViews()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startPostponedEnterTransition()

            // When the return transition starts, the player is told to prepare for leaving; the
            // other callbacks do nothing.
            window.sharedElementReturnTransition.addListener(object : android.transition.Transition.TransitionListener {
                override fun onTransitionStart(transition: android.transition.Transition) {
                    playerView?.prepareForExit()
                }

                override fun onTransitionCancel(transition: android.transition.Transition) {

                }

                override fun onTransitionEnd(transition: android.transition.Transition) {

                }

                override fun onTransitionPause(transition: android.transition.Transition) {

                }

                override fun onTransitionResume(transition: android.transition.Transition) {
                    // Ignored
                }
            })
        }
    }

    override fun getPageName() = "player_page"

    private fun setupWindowFlags() {
        // Release builds set FLAG_SECURE, which keeps the window out of screenshots and non-secure
        // displays; every build is full screen and keeps the screen on.
        if (BuildConfig.FLAVOR == "release") window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        window.addFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        castController?.updateResources(resources)

        updateLayoutForOrientation(newConfig.orientation)
        mainAdapter.setTabletMode(useTabletLayout())
    }

    /**
     * A phone turned to landscape while not full screen and not casting gets the windowed layout
     * and enters full screen. Otherwise, since && binds before ||, the second branch runs whenever
     * full screen is off, or on a phone in full screen with landscape requested; it restores the
     * 16:9 layout and leaves full screen. A phone already in full screen with no landscape request
     * matches neither branch and keeps its layout.
     */
    private fun updateLayoutForOrientation(orientation: Int) {
        if (
            !isTablet() &&
            isLandscape() &&
            !fullScreenEnabled &&
            !viewModel.isCastingActive
        ) {
            applyWindowedLayout()
            setFullScreen(true)
        } else if (
            !isTablet() && isLandscapeRequested() && fullScreenEnabled ||
            !fullScreenEnabled
        ) {
            applyFullScreenLayout()
            setFullScreen(false)
        }
        // The controls and the player then learn the resulting state; the player may toggle full
        // screen itself through the Condition, whose result is the new flag.
        playerView?.controls?.setFullScreen(fullScreenEnabled)
        playerView?.handleOrientationChange(orientation, object : Condition<Boolean> {
            override fun check(): Boolean = toggleFullScreen()
        })

        // The cast button keeps the visibility its cast state gave it.
        constraintSet.setVisibility(R.id.cast_button, cast_button.visibility)
        // Only now do the edits made above reach the screen, after which the cast button is pinned
        // again.
        constraintSet.applyTo(main_container)
        updateCastButtonLayout()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun loadBlurredBackground(url: String?) {
        // LiveData can deliver after the screen starts closing, so no image load is started then.
        if (isFinishing || isDestroyed) return
        blurred_background_image_view.loadUrl(url, options = BlurOptions)
    }

    private fun hideSystemUi() {
        // Immersive sticky mode: the bars hide and a swipe shows them only briefly, while the
        // layout flags keep content laid out as if the bars were absent, so it does not jump.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    private fun initAppState() {
        ExApplication.component
    }

    /**
     * Every observer is bound here once, from setupViews; wrapped values are unwrapped with safe
     * casts, so anything other than ValueWrapper.Content of the expected type becomes null.
     */
    private fun bindViewModel() {
        observeCastState()
        observe(viewModel.currentChannelLiveData) {
            mainAdapter.setChannel(it)
        }
        observe(viewModel.currentAssetLiveData) { maybeAsset ->
            val asset = (maybeAsset as? ValueWrapper.Content<*>)?.content as? ShortAsset
            // Progress is hidden for both outcomes.
            hideProgress()
            if (asset == null) {
                // A title that could not be shown at all says why before the screen closes
                if (mainAdapter.itemCount == 0 && lastNotification != null) {
                    // Example: a load that fails after a message has arrived leaves the adapter
                    // empty, so that message shows with an empty title, and the screen closes only
                    // from the dialog's Runnable.
                    DialogsFactory.showMessageDialog(this, false, "", lastNotification.orEmpty(), Runnable { finishScreen() })
                    return@observe
                }
                finishScreen()
                return@observe
            }
            mainAdapter.setCurrentAsset(asset)
        }
        observe(viewModel.rentModelLiveData) { optional ->
            mainAdapter.setRentModel((optional as? ValueWrapper.Content<*>)?.content as? RentModel)
        }
        observe(viewModel.currentAssetImageLiveData) { imageUrl ->
            loadBlurredBackground((imageUrl as? ValueWrapper.Content<*>)?.content as? String)
        }
        observe(viewModel.detailsAssetRowsLiveData) { detailAssetRows ->
            mainAdapter.setRows(detailAssetRows)
            // The bottom padding is set again on every row update, and the other three paddings
            // stay as they are.
            recycler_view.let { rv ->
                val bottomPadding = resources.getDimensionPixelSize(R.dimen.detailsBottomPadding)
                rv.setPadding(rv.paddingLeft, rv.paddingTop, rv.paddingRight, bottomPadding)
            }

        }
        observe(viewModel.remindersLiveData) { reminders ->
            mainAdapter.setReminders(reminders)
        }
        observe(viewModel.bookmarksLiveData) { bookmarks ->
            mainAdapter.setBookmarks(bookmarks)
        }
        observe(viewModel.recordedAssetsLiveData) { recordedAssets ->
            mainAdapter.setRecordedAssets(recordedAssets)
        }
        observe(viewModel.mediaIdentifierLiveData) { optionalMediaIdentifier ->
            val mediaIdentifier = (optionalMediaIdentifier as? ValueWrapper.Content<*>)?.content as? MediaIdentifier ?: return@observe
            // With no player yet the left side is null, so a non-null type builds one; the same
            // type reuses the existing player and just plays the new media.
            if (playerView?.mediaIdentifier?.type != mediaIdentifier.type) {
                resetPlayer()
            }
            playerView?.play(mediaIdentifier, mainAdapter.isTabletLayout())
            playerView?.setCastState(viewModel.castState)
            // Layout is recomputed so the new or reused player gets the current full-screen state
            // through setFullScreen and handleOrientationChange.
            updateLayoutForOrientation(resources.configuration.orientation)
        }
        observe(viewModel.expandedAssetsMapLiveData) { expandedMap ->
            mainAdapter.setExpandedMap(expandedMap)
        }

        observe(viewModel.notificationMessages) {
            // Each message is kept for the close dialog above and shown at once as a snackbar.
            it?.let { error ->
                lastNotification = error
                DialogsFactory.showSnackbarWithOffset(main_container, error)
            }
        }
    }

    /**
     * These two overrides give the base class this screen's cast button and view model.
     */
    override fun getCastButton(): CastButton? = cast_button

    override val castViewModel: TvApiDetailsViewModel
        get() = viewModel

    private fun updateCastButtonLayout() {
        // Example: while casting in portrait the button is attached to the parent top and its
        // bottom constraint is cleared; otherwise it sits at the parent bottom.
        val params = cast_button.layoutParams as ConstraintLayout.LayoutParams
        // Pin the button to the top while in full screen or while casting
        val pinnedToTop = fullScreenEnabled || viewModel.castState == CastState.STATE_CASTING
        params.topToTop =
            if (pinnedToTop) ConstraintLayout.LayoutParams.PARENT_ID else ConstraintLayout.LayoutParams.UNSET
        params.bottomToBottom =
            if (pinnedToTop) ConstraintLayout.LayoutParams.UNSET else ConstraintLayout.LayoutParams.PARENT_ID
        cast_button.layoutParams = params
    }

    /**
     * On each cast state the button is pinned again and both the button and the player get the
     * state. Starting to cast during playback toggles full screen, and phones are locked to
     * portrait while casting; tablets and phones that are not casting stay unlocked.
     */
    fun observeCastState() {
        observe(castViewModel.castStateLiveData) { castState: CastState ->
            updateCastButtonLayout()
            getCastButton()?.setCastState(castState)
            playerView?.setCastState(castState)
            if (viewModel.isCastingActive && playerView?.isPlaybackActive() == true) {
                toggleFullScreen()
            }
            requestedOrientation = if (!viewModel.isCastingActive || isTablet()) SCREEN_ORIENTATION_UNSPECIFIED else SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun setupOrientationListener() {
        // Releases the locks set by lockOrientation once the sensor shows the device has reached
        // the locked orientation, so later turns rotate normally. Example: a phone toggled to full
        // screen while upright is locked to sensor landscape, and when it is turned to a landscape
        // angle requestedOrientation goes back to unspecified. Phones that are casting, and
        // devices with auto-rotation off, are skipped.
        orientationEventListener = object : OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                if ((isTablet() || !viewModel.isCastingActive) && isAutoRotationEnabled()) {
                    val landscapeReached = requestedOrientation == LANDSCAPE && viewModel.isLandscapeAngle(orientation)
                    val portraitReached = requestedOrientation == PORTRAIT && viewModel.isPortraitAngle(orientation)
                    val orientationAllowed = requestedOrientation != SCREEN_ORIENTATION_UNSPECIFIED

                    if (landscapeReached || (portraitReached && orientationAllowed)) {
                        requestedOrientation = SCREEN_ORIENTATION_UNSPECIFIED
                    }
                }
            }
        }
        orientationEventListener.enable()
    }

    private fun setupViews() {
        // Cloned before any layout work so that applyTo starts from the inflated constraints.
        constraintSet.clone(main_container)
        mainAdapter.setTabletMode(useTabletLayout())
        mainAdapter.setCallback(adapterCallback)

        recycler_view.adapter = mainAdapter

        // Observers are bound after the adapter is attached, and the first layout pass follows.
        bindViewModel()
        updateLayoutForOrientation(resources.configuration.orientation)
    }

    /**
     * The old player is detached and its views removed before a new PlayerView is built in the
     * same container. Media changes from inside the player go back to the view model, its playing
     * state drives the adapter, and the options menu is rebuilt because it comes from the current
     * player.
     */
    private fun resetPlayer() {
        playerView?.detach(this)
        player_container.removeAllViews()

        val playerView = PlayerView(this, player_container, null)
        playerView.onMediaChange = {
            viewModel.switchAssetFor(it)
        }

        observe(playerView.playingState) { isPlaying -> mainAdapter.setPlaying(isPlaying) }

        this.playerView = playerView

        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // With no player, no menu is shown.
        return playerView?.createOptionsMenu(menu) ?: false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finishScreen()
                true
            }
            R.id.menu_cast -> {
                castController?.showCastMenu(main_container)
                true
            }
            else -> playerView?.handleOptionsItem(item) ?: false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled result for request code 11 closes the screen; every result, this one
        // included, still goes to the player and then to the base class.
        if (requestCode == 11 && resultCode == Activity.RESULT_CANCELED) {
            finishScreen()
        }
        playerView?.handleActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Player helpers are stopped and the chromecast finish callback cleared before the base
        // onDestroy, and the orientation sensor is turned off last.
        playerView?.stopMarkerController?.stop()
        playerView?.mirrorHandler?.chromecastHandler()?.setOnFinished(null)
        notifyDetailsChanged()
        super.onDestroy()
        orientationEventListener.disable()
    }

    private fun notifyDetailsChanged() {
        // Screens listening on the detailsChanged LiveData get a new Intent only when this screen
        // changed something; postValue may be called from any thread, and a missing entry posts
        // nothing.
        if (shouldReloadData) {
            (ExApplication.dataProvider.broadcasts().map["detailsChanged"] as MutableLiveData<Intent>?)?.postValue(Intent("detailsChanged"))
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun applyFullScreenLayout() {

        constraintSet.setDimensionRatio(R.id.player_container, DEFAULT_PLAYER_RATIO)
        if (isTablet()) {
            constraintSet.setGuidelinePercent(R.id.guideline, GUIDELINE_POS)
            constraintSet.setGuidelinePercent(R.id.guideline2, if (!isLandscape()) SECOND_GUIDELINE_POS else 1f)

            recycler_view.background = ColorDrawable(
                ContextCompat.getColor(
                    this,
                    if (!isLandscape()) {
                        R.color.transparent
                    } else {
                        R.color.background
                    }
                )
            )
        } else {
            constraintSet.clear(R.id.player_container, ConstraintSet.BOTTOM)
        }
        updateBackground(false)
        showSystemUi()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun applyWindowedLayout() {

        constraintSet.setDimensionRatio(R.id.player_container, "")
        if (isTablet()) {
            constraintSet.setGuidelinePercent(R.id.guideline, 1.0f)
        } else {
            constraintSet.connect(R.id.player_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        }
        updateBackground(true)
        hideSystemUi()
    }

    /**
     * True when full screen is on but the fullscreen flag is clear, which happens once the system
     * reveals the bars; onWindowFocusChanged then hides them again.
     */
    private fun isSystemUiShownInFullScreen() = fullScreenEnabled && (window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0

    private fun showSystemUi() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (isSystemUiShownInFullScreen()) hideSystemUi()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        when {
            intent?.hasExtra("key_short_asset") == true -> {
                // An asset extra wins over a media identifier extra, key_auto_play defaults to
                // false, and an intent with neither extra changes nothing.
                val shortAsset = intent.getSerializableExtra("key_short_asset") as ShortAsset
                playAsset(shortAsset, intent.getBooleanExtra("key_auto_play", false))
            }
            intent?.hasExtra("tv.norvator.app.tvstick.extra.MediaIdentifier") == true -> {
                viewModel.showAssetFor(intent.getSerializableExtra("tv.norvator.app.tvstick.extra.MediaIdentifier") as MediaIdentifier)
            }
        }
    }

    fun playAsset(asset: ShortAsset, autoPlay: Boolean) {
        viewModel.showAsset(asset, autoPlay)
    }

    private fun updateBackground(fullscreen: Boolean) {
        main_container.background = ColorDrawable(
            ContextCompat.getColor(
                this,
                if (fullscreen) R.color.playerBackgroundColor else R.color.background
            )
        )

        // imageAlpha runs from 0 to 255, so the backdrop is hidden in full screen and about 24%
        // opaque otherwise.
        blurred_background_image_view.imageAlpha = if (fullscreen) 0 else 60
    }

    /**
     * Starts a delayed transition so the constraint changes below animate, locks phone orientation
     * to the current request, applies the layout for the opposite state and then flips the flag.
     * Example: starting from false, the windowed layout is applied and true is returned.
     */
    private fun toggleFullScreen(): Boolean {

        TransitionManager.beginDelayedTransition(main_container, rotateTransition)

        lockOrientation()
        if (fullScreenEnabled) {
            applyFullScreenLayout()
        } else {
            applyWindowedLayout()
        }
        constraintSet.applyTo(main_container)
        setFullScreen(!fullScreenEnabled)
        updateCastButtonLayout()

        return fullScreenEnabled
    }

    private fun setFullScreen(fullscreen: Boolean) {
        fullScreenEnabled = fullscreen
        playerView?.setFullScreen(fullscreen)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun lockOrientation() {
        // Tablets never lock; phones lock to the sensor variant of the requested orientation.
        if (isTablet()) {
            return
        }
        requestedOrientation = if (isLandscapeRequested()) LANDSCAPE else PORTRAIT
    }

    override fun onBackPressed() {
        // Back first pops fragments, then the view model's own stack, and only then closes the
        // screen.
        if (supportFragmentManager.popBackStackImmediate()) return
        if (!viewModel.popBackStack()) {
            super.onBackPressed()
        }
    }

    fun stopAndHideCast() {
        // The cast session is ended only when one is active, but the button is hidden either way.
        if (viewModel.isCastActive) {
            ExApplication.component.castSession().end()
        }
        getCastButton()?.hide()
    }

    fun pausePlayback() {
        playerView?.pause()
    }

    internal inner class AdapterCallback : DetailsAdapter.Callback {

        override fun onRowPlay(detailsAssetRow: DetailsAssetRow) {
            viewModel.loadMoreAssets(detailsAssetRow, true)
        }

        override fun onRowClicked(detailsAssetRow: DetailsAssetRow, doAfterLoad: () -> Unit) {
            viewModel.loadMoreAssets(detailsAssetRow, doAfterLoad = doAfterLoad)
        }

        override fun onRefresh() {
            mainAdapter.refresh()
        }

        override fun onVodSelected(shortVod: ShortVod) {
            viewModel.playVod(shortVod)
        }

        override fun onPositionSelected(position: Int) {
            mainAdapter.setSelectedPosition(position)
        }

        override fun onRent(rentModel: RentModel) {
            // Runs in lifecycleScope; after a successful rent, and only while the scope is still
            // active, the player refreshes its media identifier and updates its presenter state.
            lifecycleScope.launch {
                val result = viewModel.rent(this@TvApiDetailsActivity, rentModel)
                if (result.isSuccess && isActive) {
                    playerView?.mediaIdentifier?.refresh()
                    playerView?.presenter?.updateState()
                }
            }
        }

        override fun onReset() {
            mainAdapter.reset()
        }

        override fun onPvrSelected(shortPvr: ShortPvr) {
            viewModel.handlePvrRecording(shortPvr)
            // Marks that other screens should reload when this one is destroyed; the next three
            // actions do the same.
            shouldReloadData = true
        }

        override fun onToggleBookmark(shortAsset: ShortAsset) {
            withProgress {
                viewModel.toggleBookmark(shortAsset, extractPageId())
            }
            shouldReloadData = true
        }

        override fun onRecord(shortAsset: ShortAsset) {
            withProgress {
                viewModel.handleRecording(shortAsset)
            }
            shouldReloadData = true
        }

        override fun onToggleReminder(shortAsset: ShortAsset) {
            // Here the flag is set only inside the dialog's callback, so it changes only if the
            // dialog invokes that callback.
            viewModel.showNotificationDialog(this@TvApiDetailsActivity) {
                withProgress {
                    viewModel.toggleReminder(shortAsset, extractPageId())
                }
                shouldReloadData = true
            }
        }
    }

    /**
     * Order matters: the image is center-cropped first, then blurred, then overlaid.
     */
    private object BlurOptions : (RequestBuilder<Drawable>) -> Unit {
        override fun invoke(glide: RequestBuilder<Drawable>) {
            glide
                .transform(
                    CenterCrop(),
                    BlurTransformation(40),
                    OverlayTransformation()
                )
        }
    }

    companion object {
        /**
         * Sensor variants let a locked phone still follow either landscape side or either portrait
         * side.
         */
        private const val LANDSCAPE = SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        private const val PORTRAIT = SCREEN_ORIENTATION_SENSOR_PORTRAIT

        /**
         * Player aspect ratio outside full screen; applyWindowedLayout clears it with an empty
         * string.
         */
        private const val DEFAULT_PLAYER_RATIO = "16:9"

        /**
         * Fractions used by applyFullScreenLayout on tablets for guideline and, in portrait,
         * guideline2.
         */
        private const val GUIDELINE_POS = 0.5f
        private const val SECOND_GUIDELINE_POS = 0.6f
    }

}
