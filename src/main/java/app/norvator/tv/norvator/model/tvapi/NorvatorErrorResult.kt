package app.norvator.tv.norvator.model.tvapi

/**
 * Failure case of Result; it holds a NorvatorError instead of data.
 */
data class NorvatorErrorResult<T>(val error: NorvatorError) : Result<T>()
