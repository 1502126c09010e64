/*
 * Gets the data out of a Result and turns every failure into null after either logging it or
 * posting it to a LiveData as a view state.
 */
@file:JvmName("ResultKt")

package app.norvator.tv.norvator.model.tvapi

import android.util.Log

import androidx.lifecycle.MutableLiveData

private const val TAG = "Exception"

val <T> Result<T>.data: T? get() = when (this) {
    is SuccessResult<T> -> this.data
    is ErrorResult<T> -> {
        throwable.printStackTrace(); null
    }
    is NorvatorErrorResult<T> -> {
        Log.e(TAG, error.message); null
    }
}

/**
 * When liveData is given, errors are posted to it as view states instead of being logged.
 * postValue lets this run off the main thread.
 */
fun <T, R> Result<T>.handleViewState(liveData: MutableLiveData<ViewState<R>>? = null): T? = when (this) {
    is SuccessResult<T> -> this.data
    is ErrorResult<T> -> {
        if (liveData != null) {
            liveData.postValue(ViewState.ThrowableError(throwable))
        } else {
            throwable.printStackTrace()
        }
        null
    }
    is NorvatorErrorResult<T> -> {
        if (liveData != null) {
            liveData.postValue(ViewState.NorvatorError(error))
        } else {
            Log.e(TAG, error.message)
        }
        null
    }
}
