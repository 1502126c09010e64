/*
 * Wraps an outcome as success data, a throwable error or a service error, with mapping and a
 * readable toString.
 */
package app.norvator.tv.norvator.model.tvapi

sealed class Result<T> {

    open fun get(): T? = null
    /**
     * Only success data is transformed, and error cases are returned cast to the new type.
     */
    inline fun <R> map(map: (T) -> R): Result<R> = if (this is SuccessResult<T>) SuccessResult(map(data)) else this as Result<R>

    override fun toString(): String = when (this) {
        is SuccessResult -> "Success[data=$data]"
        is ErrorResult -> "Error[throwable=$throwable]"
        is NorvatorErrorResult -> "NorvatorError[message=${error.message}]"
    }
}
