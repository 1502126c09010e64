package app.norvator.tv.norvator.ds.models.listeners

/**
 * Receives one result.
 */
fun interface ResultListener<T> {
    fun give(value: T)
}
