/*
 * Keeps one app-wide view of the Cast framework's session and turns it into LiveData and
 * callbacks. Session events register the status callback and progress listener. Each status or
 * cast-state change runs followStatus and followState, which derive tracks, fast-forward limits
 * and a CastState. selectAsset asks the TV API for a stream and loads it on the RemoteMediaClient,
 * remembering the CastAsset, its id and a fresh progress holder. stopCast, a session end or a
 * finished title saves the stop marker and clears them. One bound listener gets the news about
 * assets, playing, errors and recordings.
 */
package app.norvator.tv.norvator.playback.cast

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.norvator.tv.norvator.bookmarks.BookmarkManager
import app.norvator.tv.norvator.cast.listeners.CastEventListener
import app.norvator.tv.norvator.cast.listeners.FfRestrictions
import app.norvator.tv.norvator.ds.models.listeners.RequestActions
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.ds.providers.PlaybackService
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortMediaTrack
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.playback.chromecast.ChromecastHolder
import app.norvator.tv.norvator.player.PlayerModule
import app.norvator.tv.norvator.recording.AssetStateLauncher
import app.norvator.tv.norvator.tvapi.Stream
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import javax.inject.Inject
import javax.inject.Singleton
import com.google.android.gms.cast.framework.CastSession as FrameworkSession
import com.google.android.gms.cast.framework.CastState as FrameworkState

/**
 * The app's side of a Cast session, through the Cast framework: the devices to cast to, what the
 * device plays (the stream the TV API gives for the asset), its tracks and progress, and the
 * controls that play, pause, seek and pick tracks there.
 */
@Singleton
class CastController @Inject constructor(
    private val dataProvider: DataProvider,
    private val castSession: CastSession,
    playerModule: PlayerModule
) {

    /** The Cast device's name, as the controller shows it. */
    class DeviceLabel(private val name: String) {
        fun text(): String = name
    }

    /** How far the Cast device has played the current asset, in milliseconds; tells the one bound to it each change. */
    class PlaybackProgress {
        var progress = 0L
            private set
        var duration = 0L
            private set
        private var onChange: ((Long, Long) -> Unit)? = null

        /**
         * A new observer replaces the old one and is called at once with the current values.
         */
        fun observe(onChange: (Long, Long) -> Unit) {
            this.onChange = onChange
            onChange(progress, duration)
        }

        internal fun update(progress: Long, duration: Long) {
            this.progress = progress
            this.duration = duration
            onChange?.invoke(progress, duration)
        }
    }

    /**
     * Starts as unavailable; followState changes it only when the derived state differs.
     */
    private val state = MutableLiveData(CastState.STATE_UNAVAILABLE)
    val castState: LiveData<CastState> = state
    private val deviceLabel = MutableLiveData<DeviceLabel?>(null)
    val castDeviceLabel: LiveData<DeviceLabel?> = deviceLabel
    /**
     * followStatus updates these nullable holders only when the value changes, so observers are
     * not told of equal lists.
     */
    var mediaTracks: MutableLiveData<ArrayList<ShortMediaTrack>?>? = MutableLiveData()
    var ffRestrictions: MutableLiveData<FfRestrictions?>? = MutableLiveData()
    var activeTrackIds: LongArray = LongArray(0)
        private set
    /**
     * Replaced by a fresh holder on every load and set to null by clear, so an observer bound to
     * one cast hears nothing from the next.
     */
    var playbackProgress: PlaybackProgress? = null
        private set
    /**
     * The id sent to getStream for the current cast; PlaybackResolver.create reads it for the
     * notification.
     */
    var currentAssetId: String? = null
        private set
    /** The stop marker the last stopped cast left, on its way to the server. */
    var stopMarkerSaving: Job? = null
        private set

    /**
     * What the device was last sent; a non-null value is what lets followState report casting.
     */
    private var current: CastAsset? = null
    private var listener: CastEventListener? = null
    private var boundActivity: Activity? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val dataSource = playerModule.playerComponents().getDataSource()
    /**
     * A getter, so it reads ChromecastHolder each time; it may be null, and every use is
     * null-safe.
     */
    private val castContext get() = ChromecastHolder.castContext
    /**
     * Read fresh each time, so it follows the current session and is null without one.
     */
    private val client: RemoteMediaClient? get() = castSession.session?.remoteMediaClient

    private val statusCallback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() = followStatus()
    }

    /**
     * Progress and duration come in milliseconds; updates are dropped while no cast is loaded,
     * because playbackProgress is null then.
     */
    private val progressListener = RemoteMediaClient.ProgressListener { progress, duration ->
        playbackProgress?.update(progress, duration)
    }

    private val sessionListener = object : SessionManagerListener<FrameworkSession> {
        override fun onSessionStarted(session: FrameworkSession, sessionId: String) {
            // The device name shows from here on, and followState clears it once the session is no
            // longer connected.
            deviceLabel.value = DeviceLabel(session.castDevice.friendlyName)
            session.remoteMediaClient?.registerCallback(statusCallback)
            session.remoteMediaClient?.addProgressListener(progressListener, PROGRESS_PERIOD)
            followState()
        }

        override fun onSessionEnded(session: FrameworkSession, error: Int) {
            // Captured before clear nulls current, so onStopCasting is sent only when something
            // was cast; keepStopMarker must also run before clear, which empties the id and
            // progress it reads.
            val wasCasting = current != null
            keepStopMarker()
            clear()
            followState()
            if (wasCasting) listener?.onStopCasting()
        }
    }

    init {
        castContext?.addCastStateListener { followState() }
        castContext?.sessionManager?.addSessionManagerListener(sessionListener, FrameworkSession::class.java)
        // The cast sheet's seek bar and buttons move the data source's position, then ask the
        // playback service to reload or sync: the device goes there.
        dataProvider.broadcasts().liveDataFor(PlaybackService.ACTION_RELOAD).observeForever { seekTo(dataSource.position) }
        dataProvider.broadcasts().liveDataFor(PlaybackService.ACTION_SYNC).observeForever { seekTo(dataSource.position) }
        // Sets the first state at once, before any event arrives.
        followState()
    }

    fun bind(listener: CastEventListener, activity: Activity) {
        this.listener = listener
        boundActivity = activity
    }

    /** A cast view goes; the listener stays while another screen's view has bound it since. */
    fun release() {
        // Drops the listener when no activity is bound or the bound one is finishing or destroyed;
        // a live activity that bound since keeps it.
        if (boundActivity?.isFinishing != false || boundActivity?.isDestroyed == true) {
            listener = null
            boundActivity = null
        }
    }

    /** Nothing of the controller is drawn in a screen's views: the cast view and the notification show it. */
    fun attachView(view: View) {}

    /** The controller's texts come from the translations, not from the screen's resources. */
    fun updateResources(resources: Resources) {}

    /** Lists the Cast devices in reach; picking one connects a session to it. */
    fun showCastMenu(anchor: View) {
        // A missing context counts as no devices and shows the translated toast.
        val devices = castContext?.routes.orEmpty()
        if (devices.isEmpty()) {
            Toast.makeText(anchor.context, dataProvider.translator().translate("sg.ui.cast.no_devices") { "No Cast devices found" }, Toast.LENGTH_SHORT).show()
            return
        }
        PopupMenu(anchor.context, anchor).apply {
            // Each item's id is its index in devices, which the click handler reads back.
            devices.forEachIndexed { i, device -> menu.add(0, i, i, device.friendlyName) }
            setOnMenuItemClickListener { item ->
                val device = devices[item.itemId]
                // Picking the device already in the session does nothing; any other device starts
                // a session through CastSession.
                if (castSession.session?.castDevice?.deviceId != device.deviceId) castSession.start(device)
                true
            }
        }.show()
    }

    /** Tells the bound view what the device plays, with its tracks, when it plays something. */
    fun resumeSession() {
        followState()
        // Without a current cast this stops after followState, so the listener hears nothing.
        listener?.onAssetChanged(current ?: return)
        followStatus()
    }

    /** Stops what the device plays; the session stays. */
    fun stopCast() {
        // The marker is taken before stop and clear, while the id and progress are still set.
        keepStopMarker()
        client?.stop()
        clear()
        followState()
    }

    fun setActiveTrackIds(ids: LongArray) {
        client?.setActiveMediaTracks(ids)
    }

    fun isPlaying() = client?.isPlaying == true

    fun togglePlayPause() {
        client?.togglePlayback()
    }

    fun playAsset(castAsset: CastAsset, position: Long? = null) = selectAsset(castAsset, position)

    fun goLive(castAsset: CastAsset) = selectAsset(castAsset)

    fun restart(castAsset: CastAsset) = selectAsset(castAsset, 0L)

    /**
     * Sends [castAsset] to the device when a session is connected, from [position] or else where
     * the server's stop marker says. A channel locked by parental control asks for the PIN first.
     */
    fun selectAsset(castAsset: CastAsset, position: Long? = null) {
        // Without a connected session the asset is dropped and no error is shown.
        if (!castSession.isConnected) return
        // A CastAsset with a channel streams by the channel's id, otherwise by the asset's id.
        val id = castAsset.channel?.id ?: castAsset.asset.id
        // Locked when the channel, or the asset itself as a ShortChannel, is pin-protected; with
        // no bound listener the request goes nowhere and nothing loads.
        if ((castAsset.channel ?: castAsset.asset as? ShortChannel)?.pinProtected == true) {
            // Only the granted action is given, so a denied PIN loads nothing.
            listener?.onParentalControlRequested(RequestActions(Runnable { load(castAsset, id, position) }))
        } else {
            load(castAsset, id, position)
        }
    }

    fun seekBy(offsetMillis: Long) {
        // The offset is added to the client's estimated position, so -10000 from 65000 seeks to
        // 55000; seekTo ignores it when nothing is cast.
        client?.let { seekTo(it.approximateStreamPosition + offsetMillis) }
    }

    /** Records the programme on the server, as the details screen does; the record control shows the outcome. */
    fun startRecording(epg: ShortEpg) {
        scope.launch {
            // The listener gets success for a newly scheduled or an already recorded programme,
            // and failure for any other status.
            AssetStateLauncher.create(dataProvider, null, CompositeDisposable()).process(epg) { status ->
                listener?.onRecordingResult(AssetStateLauncher.RecordingResult(
                    status == AssetStateLauncher.RecordingStatus.RECORDING_SCHEDULED || status == AssetStateLauncher.RecordingStatus.ALREADY_RECORDED))
            }
        }
    }

    /**
     * Does the same as startRecording: it schedules and never cancels.
     */
    fun toggleRecording(epg: ShortEpg) = startRecording(epg)

    /** Shows on the record control whether the programme is recorded, recording nothing. */
    fun checkRecording(epg: ShortEpg) {
        scope.launch {
            val recorded = epg.id in AssetStateLauncher.create(dataProvider, null, CompositeDisposable()).recordedIds()
            listener?.onRecordingResult(AssetStateLauncher.RecordingResult(recorded))
        }
    }

    fun checkBookmark(asset: ShortAsset, callback: (Boolean) -> Unit) {
        scope.launch {
            // When data is null, orEmpty makes it an empty list, so the callback gets false.
            val bookmarks = dataProvider.tvApi().getBookmarks().data.orEmpty()
            callback(bookmarks.any { it.assetId == asset.id })
        }
    }

    /** Adds or removes the bookmark; the callback gets the new state and the message to show. */
    fun toggleBookmark(asset: ShortAsset, callback: (Boolean, String?) -> Unit) {
        scope.launch { BookmarkManager(dataProvider, CompositeDisposable()).toggleBookmark(asset, "", callback) }
    }

    private fun load(castAsset: CastAsset, id: String, position: Long?) {
        scope.launch {
            // Errors go to the bound listener's PlayerErrors; with no listener nothing is shown.
            when (val result = dataProvider.tvApi().getStream(id)) {
                is SuccessResult -> send(castAsset, id, result.data, position)
                is NorvatorErrorResult -> listener?.getPlayerErrors()?.show(result.error.message)
                is ErrorResult -> listener?.getPlayerErrors()?.show(result.throwable.message)
            }
        }
    }

    /** Loads the stream on the device with its title and tracks. */
    private fun send(castAsset: CastAsset, id: String, stream: Stream, position: Long?) {
        // If there is no session client by the time the stream arrives, nothing is loaded or
        // remembered.
        val client = client ?: return
        val live = stream.type == StreamType.LIVE_TV
        // Live streams are sent as TV shows and as LIVE, and titles as movies and as BUFFERED; an
        // unknown duration is sent as -1.
        val metadata = MediaMetadata(if (live) MediaMetadata.MEDIA_TYPE_TV_SHOW else MediaMetadata.MEDIA_TYPE_MOVIE)
        metadata.putString(MediaMetadata.KEY_TITLE, castAsset.asset.title)
        val tracks = stream.tracks.orEmpty().map {
            // toLong needs numeric track ids such as "2", and any type other than audio is sent as
            // text.
            MediaTrack.Builder(it.id.toLong(), if (it.type == ShortMediaTrack.MediaTrackType.AUDIO) MediaTrack.TYPE_AUDIO else MediaTrack.TYPE_TEXT)
                .setLanguage(it.language).build()
        }
        val info = MediaInfo.Builder(stream.url)
            .setStreamType(if (live) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)
            .setStreamDuration(stream.duration ?: -1L)
            .setMetadata(metadata)
            .setMediaTracks(tracks)
            .build()
        // State is set before load, so status updates from the device already see the new cast.
        current = castAsset
        currentAssetId = id
        playbackProgress = PlaybackProgress()
        // Starts on its own from the given position, or else from the stream's startPosition as
        // the server gives it.
        client.load(MediaLoadRequestData.Builder().setMediaInfo(info).setAutoplay(true).setCurrentTime(position ?: stream.startPosition).build())
        listener?.onAssetChanged(castAsset)
        listener?.onCastingChanged(true)
    }

    private fun seekTo(position: Long) {
        // Seeks only while something is cast, so the sheet's reload and sync broadcasts do nothing
        // otherwise.
        if (current == null) return
        client?.seek(MediaSeekOptions.Builder().setPosition(position).build())
    }

    /** The device's status: its tracks, whether it may fast-forward, and whether it plays. */
    private fun followStatus() {
        val status = client?.mediaStatus
        val info = status?.mediaInfo
        // For an empty or idle status, an idle reason of finished clears the cast. Other idle
        // reasons keep it, and followState then reports connected.
        if (status == null || info == null || status.playerState == MediaStatus.PLAYER_STATE_IDLE) {
            // a title played to its end, or the device stopped it
            if (status?.idleReason == MediaStatus.IDLE_REASON_FINISHED) clear()
            followState()
            return
        }
        // Turns the device's tracks back into ShortMediaTrack values with string ids, the reverse
        // of send.
        val tracks = ArrayList(info.mediaTracks.map {
            ShortMediaTrack(it.id.toString(), it.language.orEmpty(),
                if (it.type == MediaTrack.TYPE_AUDIO) ShortMediaTrack.MediaTrackType.AUDIO else ShortMediaTrack.MediaTrackType.TEXT)
        })
        if (mediaTracks?.value != tracks) mediaTracks?.value = tracks
        activeTrackIds = status.activeTrackIds ?: LongArray(0)
        // FfRestrictions is built from whether the stream is live, and it is posted only when it
        // differs from the last value.
        val restrictions = FfRestrictions(info.streamType == MediaInfo.STREAM_TYPE_LIVE)
        if (ffRestrictions?.value != restrictions) ffRestrictions?.value = restrictions
        followState()
        // The listener hears this on every status update, even when playing has not changed.
        listener?.onPlayingStatusChanged(status.playerState == MediaStatus.PLAYER_STATE_PLAYING)
    }

    private fun followState() {
        val status = client?.mediaStatus
        // Casting needs a current cast and a device that is not idle. Otherwise the order is a
        // connected session, then the framework's CONNECTING and NOT_CONNECTED, then unavailable.
        val next = when {
            current != null && status != null && status.playerState != MediaStatus.PLAYER_STATE_IDLE -> CastState.STATE_CASTING
            castSession.isConnected -> CastState.STATE_CONNECTED
            castContext?.castState == FrameworkState.CONNECTING -> CastState.STATE_CONNECTING
            castContext?.castState == FrameworkState.NOT_CONNECTED -> CastState.STATE_AVAILABLE
            else -> CastState.STATE_UNAVAILABLE
        }
        if (state.value != next) state.value = next
        if (!castSession.isConnected && deviceLabel.value != null) deviceLabel.value = null
    }

    /** Where the device got to in a title (not a live channel) becomes its stop marker, as the player keeps its own on stop. */
    private fun keepStopMarker() {
        val id = currentAssetId ?: return
        val progress = playbackProgress ?: return
        if (current?.streamType == StreamType.LIVE_TV) return
        // Milliseconds from the last progress update, cut to Int as the player's own marker is.
        val marker = ShortStopMarker(progress.progress.toInt(), progress.duration.toInt())
        // The job is kept so that PlayerView.reload can wait for it before asking for a new
        // stream.
        stopMarkerSaving = scope.launch { dataProvider.tvApi().setStopMarker(id, marker) }
    }

    private fun clear() {
        current = null
        currentAssetId = null
        playbackProgress = null
    }

    companion object {
        private const val PROGRESS_PERIOD = 1000L
    }
}
