/*
 * Wraps a nullable value as Content or as the Empty singleton.
 */
package app.norvator.tv.norvator.common

/**
 * A value that may be absent, for LiveData that must tell "nothing" apart from "not yet".
 */
sealed class ValueWrapper<out T> {
    data class Content<T>(val content: T) : ValueWrapper<T>()
    /**
     * Typed with Nothing so that, through out T, one Empty serves every ValueWrapper<T>.
     */
    object Empty : ValueWrapper<Nothing>()

    companion object {
        /**
         * null gives Empty; anything else, even an empty list, gives Content.
         */
        fun <T> of(value: T?): ValueWrapper<T> = if (value == null) Empty else Content(value)
        fun <T> wrap(value: T?): ValueWrapper<T> = of(value)
    }
}

fun <T> T?.toValueWrapper(): ValueWrapper<T> = ValueWrapper.of(this)
