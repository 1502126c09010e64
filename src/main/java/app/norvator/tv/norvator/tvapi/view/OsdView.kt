/*
 * A vertical list of answer buttons with a timer on the main thread. Setting timeout or the
 * callback restarts the timer. A button tap cancels the timer before running its action, and
 * detaching from the window cancels it too. The callback therefore runs only if the time runs out
 * while the view is attached and no choice was made.
 */
package app.norvator.tv.norvator.tvapi.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout

/**
 * The choices of an on-screen question from the set-top box, one button each; after [timeout]
 * seconds without an answer it gives up.
 */
class OsdView(context: Context) : LinearLayout(context) {

    /** Seconds before the question closes by itself. */
    var timeout: Int = DEFAULT_TIMEOUT_SECONDS
        set(value) {
            field = value
            // Changing the timeout while a question shows starts a fresh countdown. A value of 0
            // or less stops the countdown.
            restartTimer()
        }

    private var onTimeout: (() -> Unit)? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single instance is kept so that removeCallbacks can find and cancel it.
     */
    private val timeoutRunnable = Runnable { onTimeout?.invoke() }

    init {
        orientation = VERTICAL
    }

    fun setOnTimeout(onTimeout: () -> Unit) {
        this.onTimeout = onTimeout
        // The countdown restarts here, so a timeout set earlier counts from this call.
        restartTimer()
    }

    fun addChoice(label: String, onClick: () -> Unit) {
        addView(Button(context).apply {
            text = label
            setOnClickListener {
                handler.removeCallbacks(timeoutRunnable)
                onClick()
            }
        })
    }

    private fun restartTimer() {
        handler.removeCallbacks(timeoutRunnable)
        // For example, 30 seconds posts the callback 30,000 ms later. Multiplying by a Long keeps
        // large values from overflowing Int.
        if (timeout > 0) handler.postDelayed(timeoutRunnable, timeout * 1000L)
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(timeoutRunnable)
        super.onDetachedFromWindow()
    }

    companion object {
        const val DEFAULT_TIMEOUT_SECONDS = 30
    }
}
