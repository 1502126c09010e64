/*
 * isOnTop is true for TOP and TOP_RIGHT, false for BOTTOM and UNSUPPORTED.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * Where a navigation entry is shown. Parcels store the ordinal: only append.
 */
enum class ComponentLocation(val isOnTop: Boolean) {
    BOTTOM(false),
    TOP(true),
    TOP_RIGHT(true),
    UNSUPPORTED(false)
}
