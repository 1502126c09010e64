/*
 * A namespace that holds Matcher, a single-method predicate that can be written as a Kotlin or
 * Java lambda.
 */
package app.norvator.tv.norvator.utils.common

object Filters {
    fun interface Matcher<T> {
        fun match(item: T): Boolean
    }
}
