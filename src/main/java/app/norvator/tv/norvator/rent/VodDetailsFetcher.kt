package app.norvator.tv.norvator.rent

import android.content.Context
import app.norvator.tv.norvator.common.DialogsFactory
import app.norvator.tv.norvator.model.vod.RentModel

/**
 * Rents VOD titles. A title is playable only when the account's entitlement says it is rented;
 * no purchase is made from the app.
 */
class VodDetailsFetcher {

    suspend fun rent(context: Context, rentModel: RentModel): RentResult =
        DialogsFactory.showVodRentDialog(context, RentOptions(rentModel.isRented), rentModel.vod)

    fun loadRentModel(rentModel: RentModel): RentModel = rentModel
}
