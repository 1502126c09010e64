/*
 * Single-method interface whose check() computes and returns a T.
 */
package app.norvator.tv.norvator.ds.models.listeners

fun interface Condition<T> {
    fun check(): T
}
