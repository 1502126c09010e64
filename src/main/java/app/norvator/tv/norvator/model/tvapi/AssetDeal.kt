package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

/**
 * An offer under which an asset can be watched; times are TV API time strings.
 */
data class AssetDeal(
    val name: String?,
    val offers: List<String>?,
    val pickAndMixOffers: List<String>?,
    val price: Int?,
    val startTime: String?,
    val endTime: String?
) : Serializable
