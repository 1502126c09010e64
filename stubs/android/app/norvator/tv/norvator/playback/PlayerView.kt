// Stand-in for the app's video player (the details screen's PlayerView): no stream is decoded or
// drawn. It shows what it would play in its container and keeps the play/pause state the screen
// follows; a tap toggles it.
package app.norvator.tv.norvator.playback

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.norvator.tv.norvator.ds.models.listeners.Condition
import app.norvator.tv.norvator.playback.cast.CastState

class PlayerView(activity: Activity, container: ViewGroup, @Suppress("UNUSED_PARAMETER") options: Any?) {

    interface Presenter { fun updateState() }
    interface Controls { fun relayout(); fun setFullScreen(fullScreen: Boolean) }
    interface StopMarkerController { fun stop() }
    interface ChromecastHandler { fun setOnFinished(onFinished: Runnable?) }
    interface MirrorHandler { fun chromecastHandler(): ChromecastHandler? }

    var mediaIdentifier: MediaIdentifier? = null
        private set
    /** Told when the player moves on to other media by itself, which this stand-in never does. */
    var onMediaChange: ((MediaIdentifier) -> Unit)? = null
    val presenter: Presenter? = null
    val controls: Controls? = null
    val stopMarkerController: StopMarkerController? = null
    val mirrorHandler: MirrorHandler? = null

    private val playing = MutableLiveData(false)
    val playingState: LiveData<Boolean> get() = playing

    private val screen = TextView(activity).apply {
        setBackgroundColor(Color.BLACK)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        setOnClickListener { if (playing.value == true) pause() else resume() }
    }

    init {
        container.addView(screen, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun play(mediaIdentifier: MediaIdentifier, @Suppress("UNUSED_PARAMETER") tabletLayout: Boolean) {
        this.mediaIdentifier = mediaIdentifier
        if (mediaIdentifier.isAutoPlay()) resume() else pause()
    }

    private fun resume() {
        playing.value = mediaIdentifier != null
        show()
    }

    fun pause() {
        playing.value = false
        show()
    }

    private fun show() {
        val id = mediaIdentifier ?: return
        screen.text = (if (playing.value == true) "▶ " else "❚❚ ") + id.assetId
    }

    fun reload() = show()

    fun isPlaybackActive(): Boolean = playing.value == true

    fun setCastState(@Suppress("UNUSED_PARAMETER") castState: CastState) {}

    fun setFullScreen(@Suppress("UNUSED_PARAMETER") fullScreen: Boolean) {}

    fun handleOrientationChange(@Suppress("UNUSED_PARAMETER") orientation: Int, @Suppress("UNUSED_PARAMETER") toggle: Condition<Boolean>) {}

    fun prepareForExit() = pause()

    fun detach(@Suppress("UNUSED_PARAMETER") activity: Activity) {
        pause()
        (screen.parent as? ViewGroup)?.removeView(screen)
    }

    fun createOptionsMenu(@Suppress("UNUSED_PARAMETER") menu: Menu): Boolean = false

    fun handleOptionsItem(@Suppress("UNUSED_PARAMETER") item: MenuItem): Boolean = false

    fun handleActivityResult(@Suppress("UNUSED_PARAMETER") requestCode: Int, @Suppress("UNUSED_PARAMETER") resultCode: Int, @Suppress("UNUSED_PARAMETER") data: Intent?) {}
}
