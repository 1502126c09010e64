/*
 * Two poster shapes for a grid: portrait or landscape.
 */
package app.norvator.tv.norvator.poster.layout

/**
 * The shape of the posters in a grid.
 */
enum class GridLayout {
    PORTRAIT_GRID,
    LANDSCAPE_GRID
}
