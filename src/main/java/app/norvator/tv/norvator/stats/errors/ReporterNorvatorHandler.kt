/*
 * Collects error records into a JSON array and uploads the batch once after a server-set delay.
 * addError starts the timer if none is running. The runnable posts the whole batch, then clears
 * both the timer and the batch. App stop pauses the timer and app start resumes it, and pending
 * errors are kept across both.
 */
package app.norvator.tv.norvator.stats.errors

import android.os.Handler
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.norvator.tv.norvator.ExApplication
import com.google.gson.JsonArray
import java.util.concurrent.TimeUnit

object ReporterNorvatorHandler : LifecycleObserver{

    private var runnable: Runnable = Runnable {
        errorNorvatorList?.let {
            sendErrors(it)
        }
    }

    private fun startTimer() {
        Log.d(TAG, "ErrorReporter >>> START")
        // The server sends the interval in seconds, so a value of 30 becomes 30000 ms.
        CALL_TIME = TimeUnit.SECONDS.toMillis(ExApplication.dataProvider.serverParams().errorReportInterval.toLong())
        // Handler() binds to the looper of the thread that calls startTimer.
        handler = Handler().also {
            it.postDelayed(runnable, CALL_TIME)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveFromBackground() {
        errorNorvatorList?.let {
            if (it.size() > 0) {
                startTimer()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        // Pending errors stay in the list, and ON_START restarts the timer for them if any remain.
        handler?.removeCallbacks(runnable)
        handler = null
    }

    fun addError(error: ErrorRecord) {
        if (errorNorvatorList == null) {
            errorNorvatorList = JsonArray()
        }
        errorNorvatorList?.add(ErrorMapper.mapError(error))
        if (handler == null) {
            startTimer()
        }
    }

    private fun sendErrors(errorList:JsonArray) {
        Log.d(TAG, "ErrorReporter >>> SEND REPORT")
        ExApplication.dataProvider.requests.createErrorReport(false)
                .post(errorList.toString())
                .enqueue(ReportCallback())
        // The array was already turned into a string for the request, so clearing it here does not
        // change the upload; errors added later start a new batch.
        stopTimer()
    }

    private fun stopTimer() {
        handler?.removeCallbacks(runnable)
        handler = null
        errorNorvatorList = null
        Log.d(TAG, "ErrorReporter >>> STOP")
    }

    private const val TAG = "ErrorReporter"

    private var errorNorvatorList: JsonArray? = null

    private var CALL_TIME: Long = 0

    private var handler: Handler? = null
}
