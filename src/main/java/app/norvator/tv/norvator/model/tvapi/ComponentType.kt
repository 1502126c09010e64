/*
 * None carries SerializedName, so Gson matches the exact constant name.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * Screen a navigation entry opens. Gson leaves an unknown name null.
 */
enum class ComponentType {
    ASSETS,
    COLLECTIONS,
    DISCOVERY,
    FULLSCREEN,
    GUIDE,
    LIBRARY,
    LIVETV,
    MORE,
    OTHER,
    RECORDINGS,
    SEARCH,
    SETTINGS
}
