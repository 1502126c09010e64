/*
 * Pairs each poster orientation with the number of grid columns used for it.
 */
package app.norvator.tv.norvator.lists.adapters

/** How a grid lays out its posters: landscape posters take fewer columns. */
enum class GridStyle(val columns: Int) {
    LANDSCAPE_GRID(2),
    PORTRAIT_GRID(3)
}
