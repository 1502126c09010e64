/*
 * A provider record with its icon variants; each icon carries bg and format strings beside its
 * url.
 */
package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

/**
 * The content provider of an asset, with its icons.
 */
data class AssetOwner(val id: String, val name: String, val icons: List<AssetOwnerIcon>) : Serializable

data class AssetOwnerIcon(val bg: String, val format: String, val url: String) : Serializable
