package app.norvator.tv.norvator.model.tvapi

/**
 * Marks an asset of an unsupported type; AssetsMapper drops it.
 */
class InvalidAsset : ShortAsset("", AssetType.UNKNOWN, "", null, null, listOf(), listOf(), listOf())
