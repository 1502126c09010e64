package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.TVApiAssetType

/**
 * Asset model that carries only its type, with no id or content.
 */
class UnrecognizedTVApiAsset(type: TVApiAssetType) : TVApiAssetConverterModel(type)
