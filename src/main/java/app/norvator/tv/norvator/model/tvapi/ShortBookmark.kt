package app.norvator.tv.norvator.model.tvapi

/**
 * A bookmarked asset, by id.
 */
data class ShortBookmark(val assetId: String)
