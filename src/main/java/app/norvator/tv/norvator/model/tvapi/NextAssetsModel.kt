/*
 * Holds a ShortAsset list, a nullable nextAsset string and a series-grouping flag.
 */
package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

data class NextAssetsModel(
    val nextAsset: String?,
    val assets: List<ShortAsset>,
    val seriesGrouped: Boolean
) : Serializable
