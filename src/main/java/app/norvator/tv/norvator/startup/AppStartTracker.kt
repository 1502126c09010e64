/*
 * start() stamps elapsedRealtime, which counts sleep and never goes back; startedAt stays 0 until
 * then.
 */
package app.norvator.tv.norvator.startup

import android.os.SystemClock

/**
 * Remembers when the app started, to report how long the first screen took.
 */
object AppStartTracker {
    var startedAt: Long = 0L
        private set

    fun start() {
        startedAt = SystemClock.elapsedRealtime()
    }
}
