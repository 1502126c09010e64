/*
 * Immutable rental view state for one asset, pairing its Vod, button text, rent type and status
 * with an optional entitlement.
 */
package app.norvator.tv.norvator.model.vod

import app.norvator.tv.norvator.model.entitlements.AssetEntitlement

data class RentModel(
        val assetId: String,
        val vod: Vod,
        val rentButtonText: String, // name rent button
        val type: RentType,
        val isRented: Boolean,
        val entitlement: AssetEntitlement?

) {
        /**
         * Builds a new instance with only the entitlement replaced.
         */
        fun updateEntitlement(entitlement: AssetEntitlement?) = RentModel(assetId, vod, rentButtonText, type, isRented, entitlement)
}
