/*
 * copy returns a new instance; copyValues overwrites this one from original.
 */
package app.norvator.tv.norvator.model

/**
 * A model that hands out an independent copy of itself and can take over another's values.
 */
interface Copyable<T> {
    fun copy(): T
    fun copyValues(original: T)
}
