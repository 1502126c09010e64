/*
 * Gson-mapped entitlement naming a single offer by id.
 */
package app.norvator.tv.norvator.model.entitlements

import com.google.gson.annotations.SerializedName

data class OfferEntitlement(
    @SerializedName("id")
    val id: String
)
