/*
 * Builds a player screen in code and drives it. play resets the state and loads the asset on a
 * main-thread scope. start then resolves the TV API stream through the cast, parental PIN and
 * playback-limit checks, and prepare hands the url to ExoPlayer. Player events and a one-second
 * ticker feed Presenter.updateState, which mirrors the play state into LiveData and the status
 * text. The nested helpers share the asset, assetId and stream fields, which play clears and start
 * fills. detach, which also runs on the host's destroy, releases everything and must be the last
 * call.
 */
package app.norvator.tv.norvator.playback

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.banner.BannerPresenter
import app.norvator.tv.norvator.banner.PlayerBannerView
import app.norvator.tv.norvator.common.DialogsFactory
import app.norvator.tv.norvator.ds.models.listeners.Condition
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.model.BannerData
import app.norvator.tv.norvator.model.PlayerBannerType
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorError
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.parentalcontrol.ParentalPinActivity
import app.norvator.tv.norvator.pick_mix.PickMixPinActivity
import app.norvator.tv.norvator.pick_mix.PickMixPinPresenter
import app.norvator.tv.norvator.playback.cast.CastState
import app.norvator.tv.norvator.playback.root.RootType
import app.norvator.tv.norvator.stats.errors.GeoblockError
import app.norvator.tv.norvator.tvapi.Stream
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import nl.wellaria.tnd.R

/**
 * The details screen's player. It plays a [MediaIdentifier] with Media3 ExoPlayer from the stream
 * the TV API gives for it, asks for the parental PIN of a locked channel and for the Pick & Mix
 * choice that a channel needs, shows the server's refusals in their dialogs and keeps a title's
 * stop marker on the server; over it, in landscape, the ad server's banner. Decoding and the screen
 * are the device's.
 */
class PlayerView(private val activity: Activity, container: ViewGroup, @Suppress("UNUSED_PARAMETER") options: Any?) {

    /**
     * Set only by play; loadAsset reads it to find the asset id.
     */
    var mediaIdentifier: MediaIdentifier? = null
        private set

    /** Told when the player moves on to another item of what it plays by itself. */
    var onMediaChange: ((MediaIdentifier) -> Unit)? = null

    /**
     * Built before player and the views below, because properties initialise top to bottom; they
     * read those fields only when called, after construction.
     */
    val presenter = Presenter()
    val controls = Controls()
    val stopMarkerController = StopMarkerController()
    val mirrorHandler = MirrorHandler()

    /**
     * updateState writes it only when the value changes, so observers see each change once.
     */
    private val playing = MutableLiveData(false)
    val playingState: LiveData<Boolean> get() = playing

    private val dataProvider = ExApplication.dataProvider
    private val scope = MainScope()
    private val disposables = CompositeDisposable()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One ExoPlayer serves the view's whole life: play swaps its items and detach releases it.
     */
    private val player: ExoPlayer = ExoPlayer.Builder(activity).build()
    private val chromecastHandler = ChromecastHandler()
    private var castState = CastState.STATE_UNAVAILABLE
    /**
     * Set by handleOrientationChange; until then the full-screen button does nothing.
     */
    private var fullScreenToggle: Condition<Boolean>? = null

    /** The asset that plays, its stream once the server gave it, and its asset id in the TV API. */
    private var asset: ShortAsset? = null
    private var assetId: String? = null
    private var stream: Stream? = null
    /**
     * True once the parental PIN screen returns RESULT_OK for this item; play clears it, so each
     * new item asks again.
     */
    private var pinGiven = false

    private val screen = SurfaceView(activity)
    private val status = TextView(activity).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }
    private val playPause = Button(activity).apply { setOnClickListener { togglePlayPause() } }
    private val fullScreen = Button(activity).apply {
        setText(R.string.player_full_screen)
        // A non-null answer from the toggle only relabels the button.
        setOnClickListener { fullScreenToggle?.check()?.let { controls.setFullScreen(it) } }
    }
    /** The ad server's top banner over the player, shown in landscape. */
    private val bannerPresenter = BannerPresenter(activity)
    private val banner = PlayerBannerView(activity).apply {
        setPresenter(bannerPresenter)
        updateVisibility(false)
    }
    /**
     * Layers from bottom to top: the video surface, the centred status and buttons, then the
     * banner across the top.
     */
    private val root = FrameLayout(activity).apply {
        setBackgroundColor(Color.BLACK)
        addView(screen, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(status)
            addView(LinearLayout(activity).apply {
                gravity = Gravity.CENTER
                addView(playPause)
                addView(fullScreen)
            })
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(banner, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
    /**
     * updateState reposts this every second while playing, so the position text moves without
     * player events.
     */
    private val ticker = Runnable { presenter.updateState() }

    /**
     * Stopping the host pauses playback, and destroying it runs detach, so a host that is a
     * LifecycleOwner needs no manual cleanup.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP) player.pause()
        if (event == Lifecycle.Event.ON_DESTROY) detach(activity)
    }

    /**
     * Runs after every property above is set, so the listener and updateState find the player and
     * views ready; the lifecycle hook only works for a LifecycleOwner host.
     */
    init {
        container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        player.setVideoSurfaceView(screen)
        player.addListener(object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) = presenter.updateState()

            override fun onPlayerError(error: PlaybackException) = PlayerErrors(activity, dataProvider).show(error.message)

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                // Only automatic moves to the next item are reported, not seeks or items set by
                // prepare. The new item's media id, which prepare sets to the asset id, becomes an
                // autoplay ASSET identifier.
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO && mediaItem != null) {
                    onMediaChange?.invoke(MediaIdentifier(MediaIdentifier.Type.ASSET, mediaItem.mediaId, true))
                }
            }
        })
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(lifecycleObserver)
        presenter.updateState()
        // The banner load's subscription joins disposables, so detach stops it.
        disposables.add(bannerPresenter.load(banner, BannerData(AdType().TOP_BANNER, PlayerBannerType.OVERLAY), dataProvider))
    }

    /** Shows [mediaIdentifier] and plays it at once when it asks for that; else the play control starts it. */
    fun play(mediaIdentifier: MediaIdentifier, @Suppress("UNUSED_PARAMETER") tabletLayout: Boolean) {
        // Must come before player.stop() and the field resets below, because it reads the
        // position, the stream type and assetId, and it skips an idle player.
        stopMarkerController.stop()
        player.stop()
        player.clearMediaItems()
        this.mediaIdentifier = mediaIdentifier
        asset = null
        assetId = null
        stream = null
        pinGiven = false
        // Runs on the main thread, so views may be touched after loadAsset suspends. Without
        // autoplay only the status refreshes, and the play control later calls start.
        scope.launch {
            loadAsset()
            if (mediaIdentifier.isAutoPlay()) start() else presenter.updateState()
        }
    }

    /** Plays what is shown again from the server's stream, as after casting: from where the Cast device left it. */
    fun reload() {
        stream = null
        scope.launch {
            // Waits for the cast controller's stop-marker upload, if any, so that the stream asked
            // for next already starts where the device stopped.
            ExApplication.component.castController().stopMarkerSaving?.join()
            start()
        }
    }

    fun pause() = player.pause()

    fun isPlaybackActive(): Boolean = playing.value == true

    fun setCastState(castState: CastState) {
        val wasCasting = this.castState == CastState.STATE_CASTING
        this.castState = castState
        // While casting, the Cast device plays and this player waits
        if (castState == CastState.STATE_CASTING) player.pause()
        // A session that connects while this plays takes it over from where it is
        if (castState == CastState.STATE_CONNECTED && isPlaybackActive()) asset?.let {
            // A live stream passes null, so the device starts from the stop marker, which for a
            // channel means live. Otherwise the local position goes along, for example 90000 after
            // 90 s.
            chromecastHandler.play(it, player.currentPosition.takeIf { stream?.type != StreamType.LIVE_TV })
        }
        // Leaving STATE_CASTING for any other state runs the onFinished action once for each
        // ending.
        if (wasCasting && castState != CastState.STATE_CASTING) chromecastHandler.finished()
    }

    fun setFullScreen(fullScreen: Boolean) {
        controls.setFullScreen(fullScreen)
    }

    /** Keeps the screen's way to switch full screen on and off, for the full-screen control. */
    fun handleOrientationChange(@Suppress("UNUSED_PARAMETER") orientation: Int, toggle: Condition<Boolean>) {
        fullScreenToggle = toggle
        controls.relayout()
    }

    fun prepareForExit() = player.pause()

    fun detach(activity: Activity) {
        // The stop marker goes out before release, because it reads the player's position.
        stopMarkerController.stop()
        (activity as? LifecycleOwner)?.lifecycle?.removeObserver(lifecycleObserver)
        handler.removeCallbacks(ticker)
        // Cancelling the scope drops pending loads, so they cannot reach the released player.
        scope.cancel()
        disposables.clear()
        player.release()
        playing.value = false
        (root.parent as? ViewGroup)?.removeView(root)
    }

    /** The player's menu: the Cast devices, which the screen lists. */
    fun createOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.menu_cast, Menu.NONE, R.string.player_cast)
        return true
    }

    /** The player's menu holds no item of its own to handle. */
    fun handleOptionsItem(@Suppress("UNUSED_PARAMETER") item: MenuItem): Boolean = false

    /** The parental PIN or the Pick & Mix choice was given: plays what asked for it. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, @Suppress("UNUSED_PARAMETER") data: Intent?) {
        // Other request codes, and any result that is not OK (a cancel included), are ignored
        // here.
        if (resultCode != Activity.RESULT_OK || (requestCode != REQUEST_PARENTAL_PIN && requestCode != REQUEST_PICK_MIX)) return
        // A Pick & Mix result leaves pinGiven as it was, so a locked channel may still ask for the
        // PIN after the choice.
        if (requestCode == REQUEST_PARENTAL_PIN) pinGiven = true
        scope.launch { start() }
    }

    private fun togglePlayPause() {
        when {
            isPlaybackActive() -> player.pause()
            // No stream yet, or an idle player after a stop or an error, means the server is asked
            // again through start.
            stream == null || player.playbackState == Player.STATE_IDLE -> scope.launch { start() }
            else -> {
                // An ended item restarts from 0 instead of staying at its end.
                if (player.playbackState == Player.STATE_ENDED) player.seekTo(0L)
                player.play()
            }
        }
    }

    private suspend fun loadAsset() {
        val identifier = mediaIdentifier ?: return
        // A failed id lookup shows its message and leaves assetId and asset null, so start returns
        // without playing.
        val id = try {
            PlaybackResolver.assetIdFor(identifier, dataProvider).first()
        } catch (e: Exception) {
            PlayerErrors(activity, dataProvider).show(e.message)
            return
        }
        assetId = id
        // get() may yield null; the asset then stays null, and start's cast and PIN checks find
        // nothing to act on.
        asset = dataProvider.tvApi().getAsset(id).get()
    }

    /** Asks the server for the stream, after the parental PIN where the channel is locked. */
    private suspend fun start() {
        // Retries the lookup when play's load failed or has not run yet, as after a failed VOD id
        // lookup.
        if (assetId == null) loadAsset()
        val id = assetId ?: return
        // With a connected Cast session the item goes to the device from its stop marker and this
        // player stays idle. start returns here even when asset is null.
        mirrorHandler.chromecastHandler()?.let { cast ->
            asset?.let { cast.play(it, null) }
            return
        }
        // Only a ShortChannel can be locked. pinGiven keeps the PIN screen from coming back after
        // the user passed it and handleActivityResult called start again.
        if ((asset as? ShortChannel)?.pinProtected == true && !pinGiven) {
            ParentalPinActivity.launchForResult(activity, REQUEST_PARENTAL_PIN)
            return
        }
        when (val result = dataProvider.tvApi().getStream(id)) {
            is SuccessResult -> offer(result.data)
            is NorvatorErrorResult -> refuse(id, result.error)
            is ErrorResult -> PlayerErrors(activity, dataProvider).show(result.throwable.message)
        }
    }

    /** Plays [stream], once the user agrees to use one of its limited plays. */
    private fun offer(stream: Stream) {
        val limit = stream.playbackLimit
        // With no limit, or with a limit that needs no dialog, the stream plays at once. Otherwise
        // only an agreeing answer plays it, and a refusal or a dialog error does nothing.
        if (limit == null || !limit.shouldShowPlaybackLimitDialog) {
            prepare(stream)
            return
        }
        disposables.add(DialogsFactory.showPlaybackLimitDialog(activity, limit).subscribe({ agreed ->
            if (agreed) prepare(stream)
        }, {}))
    }

    private fun prepare(stream: Stream) {
        this.stream = stream
        // The asset id becomes the media id that onMediaItemTransition reports;
        // stream.startPosition is passed as ExoPlayer's start position in milliseconds.
        player.setMediaItem(MediaItem.Builder().setUri(stream.url).setMediaId(assetId.orEmpty()).build(), stream.startPosition)
        player.prepare()
        player.play()
    }

    /** Shows the server's refusal in the dialog made for it. */
    private fun refuse(id: String, error: NorvatorError) {
        // Dialogs that show the title get an empty string when the asset never loaded.
        val title = asset?.title.orEmpty()
        val dismiss = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        // Each known label maps to its own dialog, whose button only dismisses it, and a null from
        // the factory shows nothing. For blackout, backoff seconds become an end time: a backoff
        // of 300 shows now plus 300000 ms, and a missing backoff shows now.
        when (error.label) {
            "max_streams" -> DialogsFactory.showMaxStreamsDialog(activity, dismiss)?.show()
            "geoblocked" -> DialogsFactory.showGeoblockDialog(activity, dismiss, GeoblockError.ROAMING)?.show()
            "blackout" -> DialogsFactory.showBlackoutDialog(activity, title,
                System.currentTimeMillis() + (error.backoff ?: 0L) * 1000L, dismiss)?.show()
            "channel_not_available" -> DialogsFactory.showChannelUnavailableDialog(activity,
                Channel().also { it.title = title }, false, dismiss, dataProvider)?.show()
            "device_rooted" -> DialogsFactory.showPlaybackErrorDialog(activity, RootType.ROOTED, dismiss, dataProvider)?.show()
            "device_emulator" -> DialogsFactory.showPlaybackErrorDialog(activity, RootType.EMULATOR, dismiss, dataProvider)?.show()
            "pick_mix" -> DialogsFactory.showPickMixDialog(activity, error.message) {
                // The channel id goes to the Pick & Mix PIN screen, whose RESULT_OK comes back
                // through handleActivityResult as REQUEST_PICK_MIX and starts playback again.
                activity.startActivityForResult(Intent(activity, PickMixPinActivity::class.java)
                    .putExtra(PickMixPinPresenter.EXTRA_CHANNEL, id), REQUEST_PICK_MIX)
            }
            else -> PlayerErrors(activity, dataProvider).show(error.message)
        }
    }

    /** Shows the player's state: what plays, where it is, and the play/pause control. */
    inner class Presenter {
        fun updateState() {
            // Active means the player wants to play and has an item that has not ended, so
            // buffering counts as playing and a paused item does not.
            val active = player.playWhenReady && player.playbackState != Player.STATE_IDLE && player.playbackState != Player.STATE_ENDED
            if (playing.value != active) playing.value = active
            playPause.setText(if (active) R.string.player_pause else R.string.player_play)
            // Live streams show a fixed label. Other streams show the position and, once the
            // duration is known and positive, the total: 65 s of 3600 s reads "01:05 / 1:00:00".
            val where = when {
                stream == null -> ""
                stream?.type == StreamType.LIVE_TV -> activity.getString(R.string.live)
                else -> DateUtils.formatElapsedTime(player.currentPosition / 1000) +
                    (player.duration.takeIf { it > 0 }?.let { " / " + DateUtils.formatElapsedTime(it / 1000) } ?: "")
            }
            // Empty parts are dropped, so with no title and no stream the status is blank.
            status.text = listOf(asset?.title.orEmpty(), where).filter { it.isNotEmpty() }.joinToString("\n")
            // Removing first keeps a single ticker pending however often this runs, and the ticker
            // stops itself once playback stops.
            handler.removeCallbacks(ticker)
            if (player.isPlaying) handler.postDelayed(ticker, 1000L)
        }
    }

    inner class Controls {
        fun relayout() = root.requestLayout()

        fun setFullScreen(fullScreen: Boolean) {
            // Only the button label follows full screen; the layout itself is not changed here.
            this@PlayerView.fullScreen.setText(if (fullScreen) R.string.player_exit_full_screen else R.string.player_full_screen)
        }
    }

    /** Sends the position a title (not a live channel) has reached to the server, which starts its next play there. */
    inner class StopMarkerController {
        fun stop() {
            val id = assetId
            val type = stream?.type
            // Nothing is sent for live TV, for an item with no id or stream yet, or for an idle
            // player.
            if (id == null || type == null || type == StreamType.LIVE_TV || player.playbackState == Player.STATE_IDLE) return
            // Position and duration are milliseconds cut to Int; an unknown duration, which
            // ExoPlayer reports as a negative value, becomes 0.
            val marker = ShortStopMarker(player.currentPosition.toInt(), player.duration.coerceAtLeast(0L).toInt())
            // A separate IO scope keeps the upload going after detach cancels the view's scope.
            CoroutineScope(Dispatchers.IO).launch { dataProvider.tvApi().setStopMarker(id, marker) }
        }
    }

    /** Hands playback to the Cast session while one is connected. */
    inner class MirrorHandler {
        /**
         * Returns the handler only while the app component's Cast session is connected; otherwise
         * it returns null, which start treats as local playback.
         */
        fun chromecastHandler(): ChromecastHandler? =
            chromecastHandler.takeIf { ExApplication.component.castSession().isConnected }
    }

    /** Playback on the Cast device; what is set runs when it finishes there. */
    class ChromecastHandler {
        private var onFinished: Runnable? = null

        fun setOnFinished(onFinished: Runnable?) {
            this.onFinished = onFinished
        }

        /** Casts [asset] from [position], or from its stop marker when null; a channel plays live. */
        internal fun play(asset: ShortAsset, position: Long?) {
            val channel = asset as? ShortChannel
            // A channel is sent as live TV with itself as the channel, and any other asset goes as
            // VOD with no channel.
            ExApplication.component.castController().playAsset(CastAsset(asset, channel, if (channel != null) StreamType.LIVE_TV else StreamType.VOD), position)
        }

        internal fun finished() = onFinished?.run()
    }

    companion object {
        /** A cancelled parental PIN closes the details screen (TvApiDetailsActivity). */
        const val REQUEST_PARENTAL_PIN = 11
        const val REQUEST_PICK_MIX = 12
    }
}
