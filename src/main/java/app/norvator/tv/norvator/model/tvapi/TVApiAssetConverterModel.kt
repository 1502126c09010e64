/*
 * Results of asset conversion. Each subclass keeps the id form its kind uses: a numeric id for VOD
 * and EPG series, a location id for programmes, none for apps. None of the subclasses sets asset,
 * so it stays null for them.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.TVApiAssetType
import app.norvator.tv.norvator.model.vod.Vod

/**
 * An asset of the old id scheme converted to its TV API kind; asset is the TV API asset when known.
 */
abstract class TVApiAssetConverterModel(val type: TVApiAssetType, val asset: ShortAsset? = null)

open class VODTVApiAsset(type: TVApiAssetType, val id: Int, var vod: Vod? = null) : TVApiAssetConverterModel(type)

class EPGSeriesTVApiAsset(type: TVApiAssetType, val id: Int) : TVApiAssetConverterModel(type)

class EPGProgramTVApiAsset(type: TVApiAssetType, val locId: String) : TVApiAssetConverterModel(type)

class AppTVApiAsset(type: TVApiAssetType) : TVApiAssetConverterModel(type)
