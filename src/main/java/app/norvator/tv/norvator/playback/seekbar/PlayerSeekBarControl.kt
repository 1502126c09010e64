/*
 * Drives an Android SeekBar from the shared PlaybackDataSource and writes drags and seekBy jumps
 * back into that source. The mode sets the behaviour: live disables the bar, restart reports the
 * released position to the restart listener as rangeStart plus progress, and the other modes only
 * move the position. With fast-forward off, nothing can move the position forward past where it
 * is. bindProgress lets a Cast progress source push position and duration in, and that also resets
 * the bar's maximum.
 */
package app.norvator.tv.norvator.playback.seekbar

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.player.PlaybackDataSource
import app.norvator.tv.norvator.player.PlayerSettings
import app.norvator.tv.norvator.playback.cast.CastController

/**
 * The player's seek bar: shows where playback is in the range of what plays and seeks when the
 * user drags it. Live streams cannot be dragged.
 */
class PlayerSeekBarControl(activity: Activity, private val dataSource: PlaybackDataSource, private val settings: PlayerSettings) {

    private val seekBar = SeekBar(activity)
    private var seekStateListener: ResultListener<Boolean>? = null
    private var restartListener: ((Long) -> Unit)? = null
    /**
     * These are range bounds in milliseconds, and the bar's max is their difference.
     */
    private var rangeStart = 0L
    private var rangeEnd = 0L
    private var mode = MODE_VOD
    private var fastForwardEnabled = true

    init {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                // With fast-forward off, a forward drag is clamped back. At position 40000,
                // dragging to 60000 gives 40000, and the thumb is moved back there.
                val allowed = if (fastForwardEnabled) progress else progress.coerceAtMost(dataSource.position.toInt())
                if (allowed != progress) bar.progress = allowed
                dataSource.position = allowed.toLong()
            }

            // Sends true when a drag starts and false when it ends.
            override fun onStartTrackingTouch(bar: SeekBar) = seekStateListener?.give(true) ?: Unit

            override fun onStopTrackingTouch(bar: SeekBar) {
                seekStateListener?.give(false)
                // Only restart mode reports a new start. With a range of 1000..61000 and the thumb
                // at 20000, the listener gets 21000.
                if (mode == MODE_RESTART) restartListener?.invoke(rangeStart + bar.progress)
            }
        })
    }

    fun setSeekStateListener(listener: ResultListener<Boolean>) {
        seekStateListener = listener
    }

    fun setRestartListener(listener: (Long) -> Unit) {
        restartListener = listener
    }

    /** Puts the bar into [container] in [mode]. */
    fun attach(mode: Int, container: FrameLayout) {
        setMode(mode)
        (seekBar.parent as? ViewGroup)?.removeView(seekBar)
        container.addView(seekBar)
    }

    fun setMode(mode: Int) {
        this.mode = mode
        seekBar.isEnabled = mode != MODE_LIVE
    }

    fun setRange(start: Long, end: Long) {
        rangeStart = start
        rangeEnd = end
        // An end before the start gives a max of 0 instead of a negative value.
        seekBar.max = (end - start).toInt().coerceAtLeast(0)
    }

    fun setStartTime(start: Long) = setRange(start, rangeEnd)

    fun setEndTime(end: Long) = setRange(rangeStart, end)

    fun reset() {
        seekBar.progress = 0
        dataSource.position = 0
    }

    /** Shows [progress] and reports each change to [onChange] with the position and duration. */
    fun bindProgress(progress: CastController.PlaybackProgress, label: String?, onChange: (Long, Long) -> Unit) {
        progress.observe { position, duration ->
            dataSource.position = position
            dataSource.duration = duration
            // A zero or negative duration keeps the previous max.
            if (duration > 0) seekBar.max = duration.toInt()
            seekBar.progress = position.toInt()
            onChange(position, duration)
        }
    }

    fun seekBy(offsetMillis: Long) {
        // The target is clamped to 0..duration, and a negative duration counts as 0. At position
        // 10000 with duration 60000, an offset of -30000 gives 0.
        val target = (dataSource.position + offsetMillis).coerceIn(0, dataSource.duration.coerceAtLeast(0))
        // When fast-forward is off, forward jumps are dropped entirely, while backward jumps still
        // apply.
        if (offsetMillis > 0 && !fastForwardEnabled) return
        dataSource.position = target
        seekBar.progress = target.toInt()
    }

    fun setFastForwardEnabled(enabled: Boolean) {
        fastForwardEnabled = enabled
    }

    companion object {
        const val MODE_LIVE = 0
        const val MODE_RESTART = 1
        const val MODE_REPLAY = 2
        const val MODE_VOD = 3
    }
}
