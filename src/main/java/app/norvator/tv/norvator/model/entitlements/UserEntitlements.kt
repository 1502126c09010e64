/*
 * Gson-mapped user entitlements that decide whether a ShortAsset counts as rented.
 */
package app.norvator.tv.norvator.model.entitlements

import app.norvator.tv.norvator.model.tvapi.ShortAsset

import com.google.gson.annotations.SerializedName

data class UserEntitlements(
    @SerializedName("products")
    val products: List<@JvmSuppressWildcards Any>,

    @SerializedName("offers")
    val offers: List<@JvmSuppressWildcards OfferEntitlement>,

    @SerializedName("assets")
    val assets: List<@JvmSuppressWildcards AssetEntitlement>
) {

    private fun ShortAsset.getOfferIds() = deals?.flatMap { it.offers.orEmpty() }.orEmpty()

    fun getAssetAvailability(assetId: String): AssetEntitlement? = assets.firstOrNull { it.id == assetId }

    /**
     * An asset entry with this id decides the result alone, even when it is out of range; only
     * when no such entry exists is any deal offer id matched against offers.
     */
    fun isAssetRented(asset: ShortAsset): Boolean =
        getAssetAvailability(asset.id)?.isAssetValid() ?: asset.getOfferIds().any { offerId ->
            offers.any { it.id == offerId }
        }
}
