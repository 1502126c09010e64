package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

/**
 * A genre or format: its title and its translation label.
 */
data class AssetInfo(val title: String, val label: String) : Serializable
