/*
 * A plain enum without SerializedName, so any JSON match uses the constant name.
 */
package app.norvator.tv.norvator.model.tvapi.response

/**
 * Kind of asset the converter answers with; TVApiAssetConverterMapper has a branch for each.
 */
enum class TVApiAssetType {
    VOD,
    EPG_SERIES,
    VOD_SERIES,
    PVR,
    STATION,
    EPG_PROGRAM,
    APP
}
