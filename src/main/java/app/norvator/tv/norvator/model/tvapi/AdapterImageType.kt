/*
 * UNDEFINED sits at ordinal 0, ahead of the three real shapes.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * Image shape a row of assets is shown with. Parcels store the ordinal: only append.
 */
enum class AdapterImageType {
    UNDEFINED,
    PORTRAIT,
    LANDSCAPE,
    SQUARE
}
