/*
 * Asset kinds with their message names; UNKNOWN is the fallback kind that InvalidAsset uses.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * Kind of a TV API asset. Gson reads the constant's name; type is the name sent in messages.
 */
enum class AssetType(val type: String) {
    EPG("epg"),
    EPG_SERIES("epg_series"),
    CHANNEL("channel"),
    VOD("vod"),
    VOD_SERIES("vod_series"),
    CATCHUP("catchup"),
    PVR("pvr"),
    NAV("nav"),
    UNKNOWN("unknown")
}
