/*
 * Builds a rent model for a title from its first deal and the account's entitlements, then drives
 * the rent flow: confirm, rent on the server, offer playback. Every call fetches the entitlements
 * again, so each result follows the server's state at that moment.
 */
package app.norvator.tv.norvator.rent

import android.content.Context
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.DialogsFactory
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.model.vod.RentType
import app.norvator.tv.norvator.model.vod.Vod

/**
 * Rents VOD titles on the TV API server. A title offered under a deal can be rented; whether it is
 * rented comes from the account's entitlements.
 */
class VodDetailsFetcher {

    /**
     * Read from the app's data provider on each use rather than held.
     */
    private val api get() = ExApplication.dataProvider.tvApi()

    /** The rent model of a VOD title offered under a deal, named after the deal; null for others. */
    suspend fun rentModelFor(asset: ShortAsset): RentModel? {
        // Only a ShortVod with at least one deal yields a model; any other asset returns null
        // before any server call.
        val deal = (asset as? ShortVod)?.deals?.firstOrNull() ?: return null
        val entitlements = api.getEntitlements().data
        val vod = Vod().apply {
            id = asset.id
            title = asset.title
        }
        // isRented is true only when entitlements arrived and report this asset rented; a missing
        // deal name becomes an empty string.
        return RentModel(asset.id, vod, deal.name.orEmpty(), RentType.RENT, entitlements?.isAssetRented(asset) == true,
            entitlements?.getAssetAvailability(asset.id))
    }

    /**
     * Asks whether to rent, rents on the server, then offers to play; a rent the server refuses
     * says the title cannot be rented.
     */
    suspend fun rent(context: Context, rentModel: RentModel): RentResult {
        if (!DialogsFactory.showRentConfirmation(context, false)) return Cancelled
        // Any result other than a SuccessResult counts as a refusal.
        if (api.rent(rentModel.assetId) !is SuccessResult) {
            DialogsFactory.showCannotRentDialog(context)?.show()
            return Cancelled
        }
        return DialogsFactory.showVodRentDialog(context, RentOptions(true), rentModel.vod)
    }

    /** The rent model with the account's entitlement of its title as it is now. */
    suspend fun loadRentModel(rentModel: RentModel): RentModel {
        // With no entitlements, or none for this title, the model comes back unchanged and keeps
        // its earlier isRented.
        val entitlement = api.getEntitlements().data?.getAssetAvailability(rentModel.assetId) ?: return rentModel
        return rentModel.copy(isRented = entitlement.isAssetValid(), entitlement = entitlement)
    }
}
