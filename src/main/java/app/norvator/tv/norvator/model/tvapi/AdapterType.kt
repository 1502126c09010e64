/*
 * Three layouts an asset list can take: grid, linear or horizontal.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * Layout of a list of assets.
 */
enum class AdapterType {
    GRID,
    LINEAR,
    HORIZONTAL
}
