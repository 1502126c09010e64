/*
 * Models the states a screen can show for data of type T: loading, empty, no results, two error
 * kinds, or populated with data. getAsViewState turns a list into Empty or Populated.
 */
package app.norvator.tv.norvator.model.tvapi

sealed class ViewState<T> {
    class Loading<T> : ViewState<T>()
    class Empty<T> : ViewState<T>()
    class NoResults<T> : ViewState<T>()
    class ThrowableError<T>(val throwable: Throwable) : ViewState<T>()
    class NorvatorError<T>(val norvatorError: app.norvator.tv.norvator.model.tvapi.NorvatorError) : ViewState<T>()
    class Populated<T>(val data: T) : ViewState<T>() {
        /**
         * Two Populated values are equal only when their data are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            if (!super.equals(other)) return false

            other as Populated<*>

            return data == other.data
        }

        override fun hashCode(): Int {
            // The class-based base hash is combined with the data hash; null data adds 0.
            var result = super.hashCode()
            result = 31 * result + (data?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Equality depends on the subclass alone, so two Loading instances are equal, and so are two
     * ThrowableError instances with different throwables.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}

/**
 * Returns Empty for an empty list; otherwise Populated wraps this same list.
 */
fun <T> List<T>.getAsViewState(): ViewState<List<T>> =
    if (isEmpty()) ViewState.Empty() else ViewState.Populated(this)
