/*
 * Three list states a screen switches between as its data arrives.
 */
package app.norvator.tv.norvator.ds.models.view_resources

/** What a screen's list shows: still loading, items, or none. */
enum class ViewState {
    LOADING,
    POPULATED,
    EMPTY
}
