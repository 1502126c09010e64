/*
 * Pairs a view state with optional data, which defaults to null.
 */
package app.norvator.tv.norvator.ds.models.view_resources

data class Resource<T> (
        val state: ViewState,
        val data: T? = null
)
