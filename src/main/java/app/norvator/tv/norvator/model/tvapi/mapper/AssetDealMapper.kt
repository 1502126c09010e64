/*
 * Converts each asset deal response into an AssetDeal, copying name, offers, pick-and-mix offers,
 * price and start and end times, in list order.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.response.AssetDealResponse

object AssetDealMapper {
    fun map(source: List<AssetDealResponse>): List<AssetDeal> {
        return source.map { response ->
            with(response) { AssetDeal(name, offers, pickAndMixOffers, price, startTime, endTime) }
        }
    }
}
