package app.norvator.tv.norvator.playback.cast

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.norvator.tv.norvator.cast.listeners.FfRestrictions
import app.norvator.tv.norvator.cast.listeners.CastEventListener
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortMediaTrack
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.data
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's side of a Cast session: what the Cast device plays, its tracks and progress. The
 * Cast framework here offers no device (see stubs/), so the state stays unavailable until a
 * session is started.
 */
@Singleton
class CastController @Inject constructor(private val dataProvider: DataProvider, private val castSession: CastSession) {

    /** The Cast device's name, as the controller shows it. */
    class DeviceLabel(private val name: String) {
        fun text(): String = name
    }

    /** How far the Cast device has played the current asset, in milliseconds. */
    class PlaybackProgress(val progress: Long, val duration: Long)

    private val state = MutableLiveData(CastState.STATE_UNAVAILABLE)
    val castState: LiveData<CastState> = state
    val playbackValue: LiveData<DeviceLabel?> = MutableLiveData(null)
    var mediaTracks: MutableLiveData<ArrayList<ShortMediaTrack>?>? = MutableLiveData()
    var ffRestrictions: MutableLiveData<FfRestrictions?>? = MutableLiveData()
    var activeTrackIds: LongArray = LongArray(0)
        private set
    var playbackProgress: PlaybackProgress? = null
        private set
    var currentAssetId: String? = null
        private set

    private var playing = false
    private var listener: CastEventListener? = null
    private var view: View? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun bind(listener: CastEventListener, activity: Activity) {
        this.listener = listener
    }

    fun release() {
        listener = null
    }

    fun attachView(view: View) {
        this.view = view
    }

    fun updateResources(resources: Resources) {}

    /**
     * Lists the Cast devices to connect to; the stand-in framework has none to offer.
     */
    fun showCastMenu(anchor: View) {
        Toast.makeText(anchor.context, "No Cast devices found", Toast.LENGTH_SHORT).show()
    }

    fun resumeSession() {
        if (castSession.isConnected) state.value = CastState.STATE_CONNECTED
    }

    fun stopCast() {
        castSession.end()
        playing = false
        currentAssetId = null
        playbackProgress = null
        state.value = CastState.STATE_AVAILABLE.takeIf { castSession.isConnected } ?: CastState.STATE_UNAVAILABLE
        listener?.onStopCasting()
        listener?.onCastingChanged(false)
    }

    fun setActiveTrackIds(ids: LongArray) {
        activeTrackIds = ids
    }

    fun isPlaying() = playing

    fun togglePlayPause() {
        playing = !playing
        listener?.onPlayingStatusChanged(playing)
    }

    fun playAsset(castAsset: CastAsset) = selectAsset(castAsset)

    fun goLive(castAsset: CastAsset) = selectAsset(castAsset)

    fun restart(castAsset: CastAsset) = selectAsset(castAsset)

    /**
     * Sends [castAsset] to the device when a session is connected.
     */
    fun selectAsset(castAsset: CastAsset) {
        if (!castSession.isConnected) return
        currentAssetId = castAsset.channel?.id ?: castAsset.asset.id
        playing = true
        state.value = CastState.STATE_CASTING
        listener?.onAssetChanged(castAsset)
        listener?.onCastingChanged(true)
    }

    fun seekBy(offsetMillis: Long) {
        playbackProgress = playbackProgress?.let { PlaybackProgress((it.progress + offsetMillis).coerceIn(0, it.duration), it.duration) }
    }

    fun startRecording(epg: ShortEpg) {}

    fun toggleRecording(epg: ShortEpg) = startRecording(epg)

    fun checkBookmark(asset: ShortAsset, callback: (Boolean) -> Unit) {
        scope.launch {
            val bookmarks = dataProvider.tvApi().getBookmarks().data.orEmpty()
            callback(bookmarks.any { it.assetId == asset.id })
        }
    }

    /**
     * Adds or removes the bookmark; the callback gets the new state, or the old one when the
     * server refused.
     */
    fun toggleBookmark(asset: ShortAsset, callback: (Boolean, String?) -> Unit) {
        checkBookmark(asset) { isBookmarked ->
            scope.launch {
                val api = dataProvider.tvApi()
                val result = if (isBookmarked) api.removeBookmark(asset.id) else api.addBookmark(asset.id)
                callback(if (result is SuccessResult) !isBookmarked else isBookmarked, null)
            }
        }
    }
}
