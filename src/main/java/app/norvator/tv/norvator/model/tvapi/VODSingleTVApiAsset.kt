package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.TVApiAssetType
import app.norvator.tv.norvator.model.vod.Vod

/**
 * Adds no members; passes type, id and the optional vod, null by default, to VODTVApiAsset.
 */
class VODSingleTVApiAsset(type: TVApiAssetType, id: Int, vod: Vod? = null) : VODTVApiAsset(type, id, vod)
