package app.norvator.tv.norvator.model.tvapi

/**
 * A request that failed with an exception rather than a server error body.
 */
class ErrorResult<T>(val throwable: Throwable) : Result<T>()
