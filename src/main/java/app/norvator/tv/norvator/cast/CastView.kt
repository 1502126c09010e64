/*
 * Builds and drives the cast controller bottom sheet, which has a collapsed mini controller and an
 * expanded full controller with a swipeable asset pager, a seek bar, transport, bookmark,
 * recording and track buttons. setupCastView must run first: it wires lifecycle observers,
 * inflates the views, binds castCallback to the cast controller and starts observing media tracks
 * and fast-forward restrictions. After that, castCallback and the LiveData observers push assets
 * and status in, and each asset passes through setCurrentAsset and setCurrentAssetView, which
 * redraw every control for its stream type. currentAsset and currentAssetList are the shared
 * state. Detaching from the window removes every observer that setup added and releases the
 * controller.
 */
package app.norvator.tv.norvator.cast

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.common.DialogsFactory
import app.norvator.tv.norvator.common.applyIcon
import app.norvator.tv.norvator.common.formatStartTime
import app.norvator.tv.norvator.common.inflate
import app.norvator.tv.norvator.common.runWhenLaidOut
import app.norvator.tv.norvator.common.ui.seekbar.CustomSeekBar
import app.norvator.tv.norvator.ds.glide.loadImageInto
import app.norvator.tv.norvator.ds.models.listeners.RequestActions
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.ds.models.program.UViewProgram
import app.norvator.tv.norvator.cast.listeners.CastEventListener
import app.norvator.tv.norvator.cast.callback.CastViewCallback
import app.norvator.tv.norvator.cast.listeners.FfRestrictions
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortMediaTrack
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import app.norvator.tv.norvator.parentalcontrol.ParentalControlContract
import app.norvator.tv.norvator.playback.PlayerErrors
import app.norvator.tv.norvator.playback.seekbar.PlayerSeekBarControl
import app.norvator.tv.norvator.playback.cast.CastState
import app.norvator.tv.norvator.player.PlayerComponents
import app.norvator.tv.norvator.recording.AssetStateLauncher
import app.norvator.tv.norvator.tvapi.utils.AuthNavigator
import tv.norvator.norvator_components.DrawableTints
import com.google.android.material.bottomsheet.BottomSheetBehavior
import nl.wellaria.tnd.R
import tv.norvator.norvator_components.FontIconDrawable
import tv.norvator.norvator_components.FontImageView
import java.util.concurrent.TimeUnit

/**
 * Hosts the bottom sheet inside a CoordinatorLayout, so the sheet's behavior can be looked up from
 * its layout params.
 */
class CastView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CoordinatorLayout(context, attrs, defStyleAttr) {

    /**
     * Shared cast controller; every playback action and status update goes through it.
     */
    private val castController = ExApplication.accessor.component.castController()
    private val dataProvider = ExApplication.accessor.dataProvider
    /**
     * Holds the same items as the pager adapter, so onPageSelected can map a page position to an
     * asset; each place that calls adapter.setItems refills it in the same step.
     */
    private val currentAssetList = ArrayList<CastAsset>()

    /**
     * All lateinit views are assigned in initViews and initTextViews, so nothing may touch them
     * before setupCastView.
     */
    private lateinit var bottomSheet: ConstraintLayout
    private lateinit var miniControllerLayout: ConstraintLayout
    private lateinit var fullControllerLayout: ConstraintLayout
    private lateinit var miniControllerImage: ImageView
    private lateinit var miniPlayPauseControl: FontImageView
    private lateinit var leftControl: FontImageView
    private lateinit var rightControl: FontImageView
    private lateinit var bookmarkControl: FontImageView
    private lateinit var subtitlesButton: FontImageView
    private lateinit var playPauseControl: FontImageView
    private lateinit var castViewPager: ViewPager2
    private lateinit var title: TextView
    private lateinit var miniTitle: TextView
    private lateinit var seriesTitle: TextView
    private lateinit var date: TextView
    private lateinit var owner: TextView
    private lateinit var backgroundImage: ImageView
    private lateinit var miniCustomSeekBar: CustomSeekBar
    private lateinit var seekBarContainer: FrameLayout
    private lateinit var adapter: CastAssetAdapter
    private lateinit var trackSelection: AudioTextTrackSelectionView

    private lateinit var castDeviceName: TextView
    private lateinit var miniCastDeviceName: TextView
    private lateinit var activity: BaseActivity
    private lateinit var checkParentalControl: ActivityResultLauncher<RequestActions>

    /**
     * Set to null when the app process stops, after which castCallback hands out null until
     * setupCastView runs again.
     */
    private var playerErrors: PlayerErrors? = null

    /**
     * Null when the sheet has no such behavior; every access is null-safe, so the sheet methods
     * then do nothing.
     */
    private var sheetBehavior: NoStateBottomSheetBehavior<ConstraintLayout>? = null
    var callback: CastViewCallback? = null

    /**
     * The asset the sheet is showing; it is cleared when the sheet reaches the hidden state and is
     * read again by the click listeners at click time.
     */
    private var currentAsset: CastAsset? = null

    /**
     * Created lazily on the first full view and then reused for every later asset.
     */
    private var mPlayerSeekBarControl: PlayerSeekBarControl? = null

    private var isPlaying = false
    /**
     * True only while tryResumeSession is calling resumeSession, so handleResume returns early if
     * it is reached again during that call.
     */
    private var tryToResumeSession = false

    /**
     * Returns 0 when there is no sheet behavior.
     */
    val peekHeight: Int
        get() = sheetBehavior?.peekHeight ?: 0

    /**
     * The sheet state may already have changed before attach, so alpha is synced and the size
     * recomputed here.
     */
    override fun onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow")
        super.onAttachedToWindow()
        syncControllersAlpha()
        updateLayoutSize()
    }

    /**
     * Removes the same observer instances that setup registered; activity is lateinit, so
     * setupCastView must have run before this view detaches.
     */
    override fun onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow: ${this.hashCode()}")
        castController.mediaTracks?.removeObserver(mediaTracksObserver)
        castController.ffRestrictions?.removeObserver(ffRestrictionsObserver)
        castController.release()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(processLifecycleObserver)
        activity.lifecycle.removeObserver(activityLifecycleObserver)
        super.onDetachedFromWindow()
        // Cleared after detach so that a later attach and resume does not return early from
        // handleResume.
        tryToResumeSession = false
    }

    /**
     * Calls registerForActivityResult, so by the AndroidX rule this must run before the activity
     * reaches STARTED. Views are created before the cast callback and observers are bound because
     * those handlers write to the views immediately.
     */
    fun setupCastView(activity: BaseActivity) {
        this.activity = activity
        ProcessLifecycleOwner.get().lifecycle.addObserver(processLifecycleObserver)
        activity.lifecycle.addObserver(activityLifecycleObserver)
        this.playerErrors = PlayerErrors(activity, ExApplication.accessor.dataProvider)
        // The result is ignored; the launcher only opens the parental control flow when
        // castCallback asks for it.
        this.checkParentalControl =
            this.activity.registerForActivityResult(ParentalControlContract()) {}
        initViews()
        registerCastCallback()
        initMediaIdentifierObserver()
    }

    /**
     * Collapsed goes to expanded and expanded goes to collapsed. Any other state, including
     * hidden, dragging or a null behavior, goes to collapsed, so calling this on a hidden sheet
     * shows the mini controller.
     */
    fun toggleSheet() {
        sheetBehavior?.state =
            when (sheetBehavior?.state) {
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    BottomSheetBehavior.STATE_EXPANDED
                }
                BottomSheetBehavior.STATE_EXPANDED -> {
                    BottomSheetBehavior.STATE_COLLAPSED
                }
                else -> BottomSheetBehavior.STATE_COLLAPSED
            }
    }

    fun isSheetExpanded() = sheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED

    /**
     * A null behavior gives a null state, which differs from hidden, so this returns true when no
     * behavior exists.
     */
    fun isSheetVisible() = sheetBehavior?.state != BottomSheetBehavior.STATE_HIDDEN

    /**
     * Both LiveData values are reset to null before observing. The first delivery is therefore
     * null: the subtitles button is hidden and fast-forward restrictions are left unchanged,
     * rather than showing a stale value from an earlier session.
     */
    private fun initMediaIdentifierObserver() {
        Log.d(TAG, "initMediaIdentifierObserver")
        castController.mediaTracks?.value = null
        castController.mediaTracks?.observe(activity, mediaTracksObserver)
        castController.ffRestrictions?.value = null
        castController.ffRestrictions?.observe(activity, ffRestrictionsObserver)
    }

    /**
     * Kept as properties so the same instances can be removed in onDetachedFromWindow.
     */
    private val mediaTracksObserver = Observer<ArrayList<ShortMediaTrack>?> {
        setMediaTracks(it)
    }

    private val ffRestrictionsObserver = Observer<FfRestrictions?> {
        setFFRestrictions(it)
    }

    /**
     * Inflates the controller layout into this view and caches the child views; the init steps at
     * the end depend on these fields being assigned.
     */
    private fun initViews() {
        val root = inflate(R.layout.cast_controller, true)
        bottomSheet = root.findViewById(R.id.bottom_sheet)
        miniControllerLayout = bottomSheet.findViewById(R.id.mini_controller)
        fullControllerLayout = bottomSheet.findViewById(R.id.full_controller)
        miniControllerImage = miniControllerLayout.findViewById(R.id.icon_view)
        miniPlayPauseControl = miniControllerLayout.findViewById(R.id.play_cast)
        leftControl = fullControllerLayout.findViewById(R.id.left_control)
        rightControl = fullControllerLayout.findViewById(R.id.right_control)
        subtitlesButton = fullControllerLayout.findViewById(R.id.subtitles_button)
        bookmarkControl = fullControllerLayout.findViewById(R.id.bookmark_control)
        playPauseControl = fullControllerLayout.findViewById(R.id.play_pause_control)
        castViewPager = fullControllerLayout.findViewById(R.id.cast_view_pager)
        title = fullControllerLayout.findViewById(R.id.title)
        seriesTitle = fullControllerLayout.findViewById(R.id.series_title)
        date = fullControllerLayout.findViewById(R.id.date_label)
        owner = fullControllerLayout.findViewById(R.id.owner)
        backgroundImage = fullControllerLayout.findViewById(R.id.background_image_view)
        miniTitle = miniControllerLayout.findViewById(R.id.mini_title_view)
        miniCustomSeekBar = miniControllerLayout.findViewById(R.id.seek_bar_mini)
        seekBarContainer = fullControllerLayout.findViewById(R.id.seek_bar_container)
        trackSelection = fullControllerLayout.findViewById(R.id.track_selection)
        // Track ids chosen in the selection panel go directly to the cast controller as the active
        // tracks.
        trackSelection.setOnChangeActiveTracks(object : ResultListener<LongArray> {
            override fun give(ids: LongArray) {
                castController.setActiveTrackIds(ids)
            }

        })

        Log.d(TAG, "Init cast View")
        initBottomSheet()
        initTextViews()
        initViewPager()
        initClickListeners()
        initCastObservers()
    }

    private fun initTextViews() {
        castDeviceName = fullControllerLayout.findViewById(R.id.cast_status_text)
        miniCastDeviceName = miniControllerLayout.findViewById(R.id.mini_cast_status_text)
        castDeviceName.setOnClickListener {
            callback?.onDeviceClicked(it)
        }
        miniCastDeviceName.setOnClickListener {
            callback?.onDeviceClicked(it)
        }
        // Both labels share one font icon drawable, sized from the full label's text size and
        // tinted with the primary color.
        val drawable = DrawableTints.fontIconDrawable(context, "e92d") {
            size(castDeviceName.textSize.toInt())
            color(ContextCompat.getColor(context, R.color.colorPrimary))
        }
        castDeviceName.applyIcon(drawable)
        miniCastDeviceName.applyIcon(drawable)
    }

    /**
     * The sheet starts hidden and only appears once an asset or casting state arrives.
     */
    private fun initBottomSheet() {
        sheetBehavior = NoStateBottomSheetBehavior.findBehavior(bottomSheet)
        sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        sheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Both alphas are derived from the same offset, so the mini controller fades out
                // while the full controller fades in.
                setMiniControllerAlpha(slideOffset)
                setFullControllerAlpha(slideOffset)
            }

            // Clearing currentAsset on hide makes the next casting state go through handleResume
            // instead of reopening the sheet for an old asset.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    currentAsset = null
                }
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    callback?.onSheetCollapsed(true)
                }
            }
        })
    }

    /**
     * A casting state opens the sheet only when it is hidden and an asset is known; otherwise the
     * session is resynced through handleResume. Any other state hides the sheet, which also stops
     * the cast in the controller.
     */
    private fun initCastObservers() {
        castController.castState.observe(activity) { castState ->
            if (castState == CastState.STATE_CASTING) {
                if (!isSheetVisible() && currentAsset != null) {
                    showSheetExpanded()

                } else {
                    handleResume()
                }

            } else {
                hideSheetSafely()
            }
        }
        // Null labels are skipped, so both device labels keep their previous text.
        castController.castDeviceLabel.observe(activity) {
            it
                ?.let {
                    castDeviceName.text = it.text()
                    miniCastDeviceName.text = it.text()
                }
        }
    }

    /**
     * Both play/pause buttons and both toggles share the same handlers, so the mini and full
     * controllers act the same way.
     */
    private fun initClickListeners() {
        miniControllerLayout.findViewById<FontImageView>(R.id.close_cast).setOnClickListener {
            stopCasting()
        }
        miniControllerLayout.setOnClickListener {
            toggleSheet()
        }
        playPauseControl.setOnClickListener {
            handlePlayPauseClick()
        }
        miniPlayPauseControl.setOnClickListener {
            handlePlayPauseClick()
        }
        fullControllerLayout.findViewById<FontImageView>(R.id.collapse_controller)
            .setOnClickListener { toggleSheet() }
        subtitlesButton.setOnClickListener { toggleTrackSelection() }
    }

    private fun toggleTrackSelection() {
        trackSelection.show()
    }

    /**
     * The sheet is hidden first, then the cast session is ended, and only then is the host told
     * through the view callback.
     */
    private fun stopCasting() {
        hideSheetSafely()
        ExApplication.accessor.component.castSession().end()
        callback?.onStopCasting()
    }

    /**
     * Acts only while the sheet is visible, so a second call does not call stopCast again. The
     * sheet is made hideable first so that the hidden state is allowed.
     */
    private fun hideSheetSafely() {
        if (isSheetVisible()) {
            sheetBehavior?.isHideable = true
            sheetBehavior?.setSheetState(bottomSheet, BottomSheetBehavior.STATE_HIDDEN)
            castController.stopCast()
        }
    }

    /**
     * Moves a hidden sheet to the collapsed peek state and then makes it non-hideable, so the user
     * cannot swipe the mini controller away while casting.
     */
    private fun showSheetExpanded() {
        if (!isSheetVisible()) {
            sheetBehavior?.setSheetState(bottomSheet, BottomSheetBehavior.STATE_COLLAPSED)
            sheetBehavior?.isHideable = false
        }
    }

    private fun handlePlayPauseClick() {
        castController.togglePlayPause()
    }

    /**
     * The adapter's callback jumps to a page without animation. Three pages on each side stay
     * built, and the pager's internal first child (its RecyclerView) is given a fixed id.
     */
    private fun initViewPager() {
        adapter = CastAssetAdapter { i: Int -> this.castViewPager.setCurrentItem(i, false) }
        castViewPager.adapter = adapter
        castViewPager.offscreenPageLimit = 3
        castViewPager.getChildAt(0).id = R.id.view_pager_2
        castViewPager.setPageTransformer(CastPageTransformer(context))
        registerPageChangeCallback()
    }

    /**
     * INVISIBLE rather than GONE keeps the control's space, so the other controls do not shift
     * when it is disabled.
     */
    private fun setControlEnabled(imageView: FontImageView, isEnabled: Boolean) {
        imageView.visibility = if (isEnabled) View.VISIBLE else View.INVISIBLE
        imageView.isClickable = isEnabled
    }

    /**
     * Both side controls are re-enabled first because the previous asset may have hidden them.
     * Each stream type then sets its own icons, listeners and seek bar mode; types outside the
     * listed ones keep whatever the previous asset left.
     */
    private fun setCastControls(castAsset: CastAsset) {
        setControlEnabled(rightControl, true)
        setControlEnabled(leftControl, true)
        when (castAsset.streamType) {
            // Live TV shows restart on the left and record on the right, and hides the mini
            // play/pause button.
            StreamType.LIVE_TV -> {
                setRestartControl(castAsset)
                setRecControl(castAsset)
                miniPlayPauseControl.visibility = View.GONE
                mPlayerSeekBarControl?.setMode(PlayerSeekBarControl.MODE_LIVE)
            }
            StreamType.RESTART -> {
                mPlayerSeekBarControl?.setMode(PlayerSeekBarControl.MODE_RESTART)
                setRewindControl()
                setLiveControl()
            }
            StreamType.REPLAY,
            StreamType.VOD,
            StreamType.TRAILER -> {
                mPlayerSeekBarControl?.setMode(PlayerSeekBarControl.MODE_REPLAY)
                setSeekControls()
            }
            StreamType.PVR -> {
                mPlayerSeekBarControl?.setMode(PlayerSeekBarControl.MODE_VOD)
                setSeekControls()
            }
            else -> {
            }
        }
    }

    private fun setSeekControls() {
        setRewindControl()
        setForwardControl()
    }

    /**
     * The right control becomes a record toggle only for a ShortEpg with NPVR available; otherwise
     * it is hidden. The click reads currentAsset when pressed, not the asset passed in here.
     */
    private fun setRecControl(castAsset: CastAsset) {
        (castAsset.asset as? ShortEpg)?.takeIf { it.isNpvrAvailable }
            ?.let {
                rightControl.setFontIcon("e914")
                DrawableTints.tint(
                    rightControl.drawable,
                    FontIconDrawable.getColor(context, R.color.playerTextIconsColor)
                )
                rightControl.setOnClickListener {
                    currentAsset?.asset?.let { (it as? ShortEpg)?.let { epg -> castController.toggleRecording(epg) } }
                }
            } ?: setControlEnabled(rightControl, false)

        (currentAsset?.asset as? ShortEpg)?.let {
            // The answer arrives later through castCallback.onRecordingResult, which marks the
            // right control as selected while a recording is active.
            castController.checkRecording(it)
        }
    }

    private fun setRewindControl() {
        leftControl.setFontIcon("e94a")
        leftControl.setOnClickListener {
            // BUTTON_SEEK_VALUE is 30, so this seeks by TimeUnit.SECONDS.toMillis(-30) = -30000 ms
            // and then reloads the playback service.
            mPlayerSeekBarControl?.seekBy(TimeUnit.SECONDS.toMillis(-BUTTON_SEEK_VALUE.toLong()))
            dataProvider.getPlaybackService().reload()
        }
    }

    private fun setForwardControl() {
        rightControl.setFontIcon("e949")
        rightControl.setOnClickListener {
            mPlayerSeekBarControl?.seekBy(TimeUnit.SECONDS.toMillis(BUTTON_SEEK_VALUE.toLong()))
            dataProvider.getPlaybackService().reload()
        }
    }

    /**
     * Rebuilds the current asset as LIVE_TV on the same channel and hides the mini play/pause
     * button, which is the live layout that setCastControls uses.
     */
    private fun setLiveControl() {
        rightControl.setFontIcon("e91a")
        rightControl.setOnClickListener {
            currentAsset?.let {
                castController.goLive(CastAsset(it.asset, it.channel, StreamType.LIVE_TV))
                miniPlayPauseControl.visibility = View.GONE
            }
        }
    }

    /**
     * Restart is offered only for a ShortEpg with restart available; any other asset hides the
     * left control. The click restarts currentAsset as a RESTART stream and shows the mini
     * play/pause button again.
     */
    private fun setRestartControl(castAsset: CastAsset) {
        castAsset.asset.takeIf { it is ShortEpg }?.let {
            it as ShortEpg
            if (it.isRestartAvailable) {
                leftControl.setFontIcon("e913")
                leftControl.setOnClickListener {
                    currentAsset?.let {
                        castController.restart(CastAsset(it.asset, it.channel, StreamType.RESTART))
                        miniPlayPauseControl.visibility = ImageView.VISIBLE
                    }
                }
            } else {
                setControlEnabled(leftControl, false)
            }
        } ?: setControlEnabled(leftControl, false)
    }

    /**
     * The seek bar control is built once. Its seek state listener ignores the value it receives
     * and syncs the playback service on every seek state change.
     */
    private fun initPlayerSeekBar(components: PlayerComponents) {
        if (mPlayerSeekBarControl == null) {
            mPlayerSeekBarControl =
                PlayerSeekBarControl(activity, components.getDataSource(), components.getSettings()).apply {
                    setSeekStateListener(object : ResultListener<Boolean> {
                        override fun give(value: Boolean) {
                            dataProvider.getPlaybackService().sync()
                        }
                    })
                }
        }
    }

    private fun registerCastCallback() {
        castController.bind(castCallback, activity)
    }

    private fun registerPageChangeCallback() {
        Log.d(TAG, "registerOnPageChangeCallback")
        castViewPager.registerOnPageChangeCallback(viewPager2Listener)
    }

    /**
     * Only page changes made while the sheet is expanded start playback, so pages set by code
     * while the sheet is collapsed do not start a stream. The selected item is always played as
     * LIVE_TV, whatever its stream type.
     */
    private val viewPager2Listener: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            if (isSheetExpanded()) {
                currentAssetList[position].apply {
                    castController.playAsset(CastAsset(asset, channel, StreamType.LIVE_TV))
                }
            }
        }
    }

    /**
     * Receives the cast controller's events and turns each one into a view update.
     */
    private val castCallback = object : CastEventListener {
        override fun getPlayerErrors(): PlayerErrors? = playerErrors

        // Along with the play/pause icons, this refreshes the active tracks and reapplies the
        // current track list, so the track panel matches the receiver.
        override fun onPlayingStatusChanged(playing: Boolean) {
            setPlayingStatusOfPlayer(playing)
            trackSelection.setActiveTracks(castController.activeTrackIds)
            castController.mediaTracks?.value?.let(::setMediaTracks)
        }

        override fun onAssetListSelected(selectedCastAsset: CastAsset, castAssetList: ArrayList<CastAsset>) {
            showAssetListAndSelect(selectedCastAsset, castAssetList)
        }

        override fun onAssetSelected(castAsset: CastAsset) {
            setCurrentAsset(castAsset)
        }

        override fun onAssetChanged(castAsset: CastAsset) {
            showSingleAsset(castAsset)
        }

        override fun onAssetListChanged(selectedCastAsset: CastAsset, castAssetList: ArrayList<CastAsset>) {
            updateAssetListAndSelect(selectedCastAsset, castAssetList)
        }

        override fun onStopCasting() {
            stopCasting()
        }

        override fun onParentalControlRequested(actions: RequestActions) {
            checkParentalControl.launch(actions)
        }

        // The selected state of the right control shows whether a recording is active.
        override fun onRecordingResult(recordingResult: AssetStateLauncher.RecordingResult) {
            rightControl.isSelected = recordingResult.isRecordingActive
        }

        override fun onCastingChanged(casting: Boolean) {
            if (casting) showSheetExpanded() else hideSheetSafely()
        }
    }

    /**
     * Starts only after 20% of the slide and reaches full opacity at the top. For example, offset
     * 0.2 gives 0, offset 0.6 gives 0.4 × 1.25 = 0.5 and offset 1.0 gives 1.0.
     */
    private fun setFullControllerAlpha(slideOffset: Float) {
        fullControllerLayout.alpha = (slideOffset - 0.2f).coerceAtLeast(0f) * 1.25f
    }

    /**
     * Fades out over the first 20% of the slide and is removed from layout once fully transparent.
     * For example, offset 0 gives 1, offset 0.1 gives 0.5 and offset 0.2 or more gives 0 and GONE.
     */
    private fun setMiniControllerAlpha(slideOffset: Float) {
        val miniAlpha = 1 - (slideOffset.coerceAtMost(0.2f) * 5)
        miniControllerLayout.alpha = miniAlpha
        miniControllerLayout.visibility = if (miniAlpha > 0f) View.VISIBLE else View.GONE
    }

    /**
     * The seek bar is set up before setCastControls because the mode calls there go to
     * mPlayerSeekBarControl. When fullView is false and no bar exists yet, those calls do nothing.
     */
    private fun setCurrentAssetView(castAsset: CastAsset, fullView: Boolean) {
        Log.d(TAG, "setCurrentAssetView: ${this.hashCode()}")
        castAsset.asset.let { asset ->
            loadImage(asset, backgroundImage, true)
            loadImage(asset, miniControllerImage, false)
            title.text = asset.title
            // The date is shown only for PastAsset; every other asset clears it.
            date.text = (castAsset.asset as? PastAsset)?.let { formatStartTime(it.startTime, context) } ?: ""
            seriesTitle.text = UViewProgram.getSeasonAndEpisodeLabel(
                asset.seriesSeason,
                asset.seriesEpisode,
                context
            ) ?: ""
            val ownerText = castAsset.channel?.title ?: ""
            owner.text = ownerText
            // The owner text is colored as a prefix. For example, owner "Ch5" and title "News"
            // give "Ch5 News" with span 0..3. With no channel the owner is empty, the span is
            // empty and the text starts with a space.
            val changeString = "$ownerText ${asset.title}"
            miniTitle.text = SpannableStringBuilder(changeString).apply {
                setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            context,
                            R.color.secondaryText
                        )
                    ), 0, ownerText.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            setupBookmarkControl(asset)
            if (fullView) {
                setupSeekBar(castAsset)
            }
            setCastControls(castAsset)
            if (!isSheetVisible()) {
                // A hidden sheet is shown whenever a new asset is drawn.
                showSheetExpanded()
            }
            setPlayingStatusOfPlayer(castController.isPlaying())
        }
    }

    /**
     * Attaches the reused seek bar control for the mapped stream type and binds progress. For live
     * and restart programs, it then sets the range from the program's start and end times.
     */
    private fun setupSeekBar(castAsset: CastAsset) {
        initPlayerSeekBar(ExApplication.accessor.component.playerModule().playerComponents())
        mPlayerSeekBarControl?.attach(StreamTypeMapper.map(castAsset.streamType), seekBarContainer)
        bindSeekBar()
        (castAsset.asset as? ShortEpg)?.let {
            if (castAsset.streamType == StreamType.LIVE_TV || castAsset.streamType == StreamType.RESTART) {
                mPlayerSeekBarControl?.setEndTime(it.endTime.timeInMillis())
                mPlayerSeekBarControl?.setRange(it.startTime.timeInMillis(),
                    it.endTime.timeInMillis()
                )
                if (castAsset.streamType == StreamType.RESTART) {
                    mPlayerSeekBarControl?.setStartTime(it.startTime.timeInMillis())
                }
                // This replaces the values that bindSeekBar just put on the mini bar: progress
                // becomes 0 and the program end time in milliseconds is passed as the duration.
                onProgressChanged(0, it.endTime.timeInMillis())
            }
        }
    }

    /**
     * Resets the control before binding, unlike bindPlaybackProgress, and also registers the
     * restart listener; this path is used when a new asset is shown.
     */
    private fun bindSeekBar() {
        castController.playbackProgress?.let {
            mPlayerSeekBarControl?.reset()
            mPlayerSeekBarControl?.bindProgress(it, null, ::onProgressChanged)
            onProgressChanged(it.progress, it.duration)
            mPlayerSeekBarControl?.setRestartListener(::onRestartProgressTime)
        }
    }

    /**
     * Rebinds progress without reset, so handleResume keeps the existing seek bar state.
     */
    private fun bindPlaybackProgress() {
        castController.playbackProgress?.let {
            mPlayerSeekBarControl?.bindProgress(it, null, ::onProgressChanged)
            onProgressChanged(it.progress, it.duration)
        }
    }

    /**
     * Acts only for RESTART assets and non-negative positions. For example, with range 1000..5000
     * and position 4000, remaining is -1000, the window is 4000 and the controller seeks by 4000 -
     * (-1000) = 5000.
     */
    private fun onRestartProgressTime(position: Long) {
        if (currentAsset?.streamType == StreamType.RESTART && position >= 0) {
            (currentAsset?.asset as ShortEpg).playingRange.let {
                val remaining = position - it.last
                val totalWindow = it.last - it.first
                castController.seekBy(totalWindow - remaining)
            }
        }
    }

    /**
     * A zero duration leaves the mini bar's previous max unchanged; the duration is still passed
     * to the bar.
     */
    private fun onProgressChanged(position: Long, duration: Long) {
        miniCustomSeekBar.progress = position.toInt()
        if (duration != 0L) {
            miniCustomSeekBar.max = duration.toInt()
        }
        miniCustomSeekBar.setDuration(duration)
    }

    /**
     * The full and mini controllers each get their own icon codes for the playing and paused
     * states.
     */
    private fun setPlayingStatusOfPlayer(playing: Boolean) {
        isPlaying = playing
        playPauseControl.setFontIcon(if (isPlaying) "e938" else "e93a")
        miniPlayPauseControl.setFontIcon(
            if (isPlaying) "e94c" else "e94d"
        )
    }

    /**
     * A null message only changes the icon, as the initial bookmark check does; a message also
     * shows a snackbar offset by this view's translation.
     */
    private fun showBookmarkRemoved(message: String?) {
        bookmarkControl.setFontIcon("e96b")
        message?.let {
            DialogsFactory.showSnackbarWithOffset(fullControllerLayout, it, translationY)
        }
    }

    /**
     * The bookmark state is first read from the controller without a message. Each click then
     * toggles it and shows the returned message.
     */
    private fun setupBookmarkControl(asset: ShortAsset) {
        castController.checkBookmark(asset) { isBookmarked ->
            if (isBookmarked) {
                setBookmarkControl(null)
            } else {
                showBookmarkRemoved(null)
            }
        }
        bookmarkControl.setOnClickListener {
            castController.toggleBookmark(asset) { isBookmarked, successMessage ->
                if (isBookmarked) setBookmarkControl(successMessage) else showBookmarkRemoved(successMessage)
            }
        }
    }

    /**
     * Acts only when a restriction is present and true. It disables fast-forward on the seek bar
     * and hides the right control only while that control shows the forward icon that
     * setForwardControl sets.
     */
    private fun setFFRestrictions(restrictions: FfRestrictions?) {
        val ffRestricted = restrictions?.isFfRestricted()
        if (ffRestricted == true) {
            mPlayerSeekBarControl?.setFastForwardEnabled(!ffRestricted)
            if (rightControl.iconCode == "e949") {
                setControlEnabled(rightControl, false)
            }
        }
    }

    /**
     * The subtitles button is shown only when there are at least two tracks; a single track or
     * null hides it, and null is passed to the panel as an empty list.
     */
    private fun setMediaTracks(tracks: ArrayList<ShortMediaTrack>?) {
        subtitlesButton.visibility = if ((tracks?.size ?: 0) > 1) View.VISIBLE else View.GONE
        trackSelection.setMediaTracks(tracks ?: ArrayList())
    }

    /**
     * Tints the icon and marks the control as selected; the message, when present, is shown as a
     * snackbar.
     */
    private fun setBookmarkControl(successMessage: String?) {
        bookmarkControl.setFontIcon("e96c")
        DrawableTints.tint(
            bookmarkControl.drawable,
            FontIconDrawable.getColor(context, R.color.playerTextIconsColor)
        )
        bookmarkControl.isSelected = true
        successMessage?.let {
            DialogsFactory.showSnackbarWithOffset(fullControllerLayout, it, translationY)
        }
    }

    /**
     * Channels use their logo and other assets their portrait image. The URL may be null, and any
     * exception from loading is logged rather than thrown.
     */
    private fun loadImage(asset: ShortAsset, view: ImageView, fullView: Boolean) {
        val images = if (asset is ShortChannel) {
            asset.images.getImageAndPickQuality(AssetImageType.CHANNEL_LOGO)
        } else {
            asset.images.getImageAndPickQuality(AssetImageType.PORTRAIT)
        }
        val imageUrl = images?.url
        try {
            view.loadImageInto(
                imageUrl,
                deliveryConfigurator = CropImageConfigurator(fullView)
            )
        } catch (e: Exception) {
            Log.e(TAG, "Unable to load image.", e)
        }
    }

    /**
     * Replaces the pager and the mirror list with this one asset and then draws it.
     */
    private fun showSingleAsset(castAsset: CastAsset) {
        adapter.setItems(arrayListOf(castAsset))
        currentAssetList.clear()
        currentAssetList.addAll(arrayListOf(castAsset))
        setCurrentAsset(castAsset)
    }

    /**
     * Picks the first item on the selected asset's channel and draws it only when its asset id
     * differs, so a program change on that channel updates the sheet while an unchanged program is
     * left alone. The seek bar is set up only when that item is live.
     */
    private fun updateAssetListAndSelect(selectedAsset: CastAsset, castAssets: ArrayList<CastAsset>) {
        adapter.setItems(castAssets)
        currentAssetList.clear()
        currentAssetList.addAll(castAssets)
        castAssets.firstOrNull { it.channel == selectedAsset.channel }
            ?.takeIf { it.asset.id != selectedAsset.asset.id }
            ?.let {
                currentAsset = it
                castController.selectAsset(it)
                setCurrentAssetView(it, it.streamType == StreamType.LIVE_TV)
            }
    }

    /**
     * When several items match the selected channel, the last matching index wins because the loop
     * does not stop early. If the selected asset has no channel, items with no channel also match,
     * since both ids are null.
     */
    private fun showAssetListAndSelect(selectedAsset: CastAsset, castAssets: ArrayList<CastAsset>) {
        adapter.setItems(castAssets)
        currentAssetList.clear()
        currentAssetList.addAll(castAssets)
        castAssets.forEachIndexed { index, asset ->
            if (selectedAsset.channel?.id == asset.channel?.id) {
                castViewPager.setCurrentItem(index, false)
            }
        }
        setCurrentAsset(selectedAsset)
    }

    /**
     * currentAsset is set before drawing because the record and restart controls read it.
     */
    private fun setCurrentAsset(castAsset: CastAsset) {
        currentAsset = castAsset
        setCurrentAssetView(castAsset, true)
        syncControllersAlpha()
    }

    private fun setControllersAlpha(fullView: Boolean) {
        miniControllerLayout.alpha = if (fullView) 0f else 1f
        fullControllerLayout.alpha = if (fullView) 1f else 0f
    }

    /**
     * Only the collapsed and expanded states set the alphas; hidden or moving states keep the
     * alphas that the slide callback set.
     */
    private fun syncControllersAlpha() {
        if (sheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            setControllersAlpha(true)
        } else if (sheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) {
            setControllersAlpha(false)
        }
    }

    /**
     * The new callback receives the current state at once, so a listener added late starts in
     * sync. Nothing happens when there is no sheet behavior.
     */
    fun addSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback) {
        sheetBehavior?.apply {
            addBottomSheetCallback(callback)
            callback.onStateChanged(bottomSheet, state)
        }
    }

    /**
     * Sizes this view as fractions of its own measured size. For example, a height fraction of 0.5
     * on a measured height of 1000 gives 500. The background is reloaded because its crop depends
     * on the new size.
     */
    private fun updateLayoutSize() {
        val height = AuthNavigator.getFraction(resources, R.dimen.cast_controller_height_percentage)
        val width = AuthNavigator.getFraction(resources, R.dimen.cast_controller_width_percentage)
        runWhenLaidOut(this) {
            layoutParams.apply {
                this.height = (measuredHeight * height).toInt()
                this.width = (measuredWidth * width).toInt()
                currentAsset?.let { castAsset ->
                    loadImage(castAsset.asset, backgroundImage, true)
                }
                // Reassigning the params is what applies the new size to the view.
                layoutParams = this
            }
        }
    }

    /**
     * Runs when the whole app process stops, not a single activity, and drops the error helper.
     */
    private val processLifecycleObserver = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onStop() {
            playerErrors = null
        }
    }

    /**
     * Resyncs with the cast controller each time the host activity resumes.
     */
    private val activityLifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            handleResume()
        }
    }

    /**
     * Rebinds the cast callback and syncs alpha. If the controller's current id matches either the
     * asset id or the channel id of currentAsset, only progress is rebound and the sheet is shown;
     * otherwise, or with no current asset, the cast session is resumed.
     */
    private fun handleResume() {
        if (tryToResumeSession) {
            return
        }
        Log.d(TAG, "CastView onResume")
        registerCastCallback()
        syncControllersAlpha()
        currentAsset?.let { currentAsset ->
            when {
                currentAsset.asset.id == castController.currentAssetId -> {
                    bindPlaybackProgress()
                    showSheetExpanded()
                }
                currentAsset.channel?.id == castController.currentAssetId -> {
                    bindPlaybackProgress()
                    showSheetExpanded()
                }
                else -> tryResumeSession()
            }
        } ?: tryResumeSession()
    }

    /**
     * Does nothing when cast is not available. The flag blocks a handleResume reached during the
     * resumeSession call.
     */
    private fun tryResumeSession() {
        if (AuthNavigator.isCastAvailable(context).not()) return
        tryToResumeSession = true
        castController.resumeSession()
        tryToResumeSession = false
    }

    companion object {
        /**
         * Seek step, in seconds, used by the rewind and forward controls.
         */
        private const val BUTTON_SEEK_VALUE = 30
        private const val TAG = "CastView"
    }
}
