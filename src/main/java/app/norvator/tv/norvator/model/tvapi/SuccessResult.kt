/*
 * Success case of Result; get returns the wrapped data directly.
 */
package app.norvator.tv.norvator.model.tvapi

data class SuccessResult<T>(val data: T) : Result<T>() {
    override fun get(): T {
        return data
    }
}
