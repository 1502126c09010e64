/*
 * An asset of unknown type with empty id, title, label, description and lists.
 */
package app.norvator.tv.norvator.model.tvapi

class PlaceholderAsset : ShortAsset("", AssetType.UNKNOWN, "", "", "", listOf(), listOf(), listOf())
