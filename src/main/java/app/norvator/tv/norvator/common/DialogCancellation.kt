/*
 * Links a dialog's lifetime to a coroutine in both directions, so neither outlives the other.
 */
package app.norvator.tv.norvator.common

import android.app.Dialog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

/**
 * Ties a dialog to the coroutine waiting on it: cancelling one ends the other.
 */
object DialogCancellation {

    fun attachJob(dialog: Dialog, job: Job) {
        // Runs on any completion, whether normal, failed or cancelled; the isShowing check skips
        // dialogs that are already gone.
        job.invokeOnCompletion { if (dialog.isShowing) dialog.dismiss() }
    }

    fun <T> attachContinuation(dialog: Dialog, continuation: CancellableContinuation<T>) {
        continuation.invokeOnCancellation { if (dialog.isShowing) dialog.dismiss() }
        // Only a cancel, such as back or an outside tap, fires this; a plain dismiss() leaves the
        // continuation running.
        dialog.setOnCancelListener { continuation.cancel() }
    }
}
