/*
 * Singleton lifecycle observer that asks the data refresher to refresh, driven by a background
 * timer while the app is in the foreground. The timer ticks every REFRESH_TIME after DELAY_TIME
 * and counts ticks in withoutCallIndex; a refresh fires once the counted time reaches CALL_TIME.
 * ON_STOP cancels the timer, but ON_START only clears the background flag, so startTimer must be
 * called after it for ticks to resume.
 */
package app.norvator.tv.norvator.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.norvator.tv.norvator.ExApplication
import java.util.Timer
import java.util.TimerTask

object AppLifeAwareDataChangeHandler : LifecycleObserver {
    private var timer: Timer? = null
    private const val DELAY_TIME = 5000L
    private const val REFRESH_TIME = 10000L
    private const val CALL_TIME = 300000L
    /**
     * Starting at 59, the first tick makes 60 × 10000 = 600000 ≥ 300000, so a refresh fires at
     * once; after the reset to 0 the next one needs 30 ticks, or 300 s.
     */
    private var withoutCallIndex = 59L
    private var isInBackground = true

    private class RefreshTask : TimerTask() {
        override fun run() {
            withoutCallIndex++
            if (withoutCallIndex * REFRESH_TIME >= CALL_TIME) {
                resetAndRefresh()
            }
        }
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    fun startTimer() {
        if (!isInBackground && timer == null) {
            timer = Timer().apply {
                scheduleAtFixedRate(RefreshTask(), DELAY_TIME, REFRESH_TIME)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        isInBackground = true
        cancelTimer()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        isInBackground = false
    }

    private fun resetAndRefresh() {
        withoutCallIndex = 0L
        ExApplication.accessor.dataProvider.dataRefresher().refresh()
    }
}
