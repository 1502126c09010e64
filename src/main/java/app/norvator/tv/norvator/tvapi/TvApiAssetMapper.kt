/*
 * Rx helpers for the details screen's requests and thin wrappers over TvApiClient's coroutine
 * result helpers.
 */
package app.norvator.tv.norvator.tvapi

import android.os.Handler
import android.os.Looper
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import io.reactivex.SingleTransformer
import io.reactivex.schedulers.Schedulers

/**
 * Helpers of the details screen's requests.
 */
object TvApiAssetMapper {

    /**
     * An Executor that posts every task to the main looper, wrapped as a Scheduler, so observeOn
     * delivers results on the UI thread.
     */
    private val mainThread = Schedulers.from { Handler(Looper.getMainLooper()).post(it) }

    /** Runs the request in the background and answers on the main thread. */
    fun <T> schedulers(): SingleTransformer<T, T> = SingleTransformer { it.subscribeOn(Schedulers.io()).observeOn(mainThread) }

    /**
     * Same wrapping and error reporting as TvApiClient.call.
     */
    suspend fun <T> safeCall(block: suspend () -> T): Result<T> = TvApiClient.call(block)

    fun <T> success(value: T): Result<T> = SuccessResult(value)
}
