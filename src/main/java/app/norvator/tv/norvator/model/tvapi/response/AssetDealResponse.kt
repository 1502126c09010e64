/*
 * Gson fills this deal from JSON by each @SerializedName key, so "start" and "end" land in
 * startTime and endTime.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must handle absent values.
 */
data class AssetDealResponse(
    @SerializedName("name") val name: String?,
    @SerializedName("offers") val offers: List<String>?,
    @SerializedName("pickAndMixOffers") val pickAndMixOffers: List<String>?,
    @SerializedName("price") val price: Int?,
    @SerializedName("start") val startTime: String?,
    @SerializedName("end") val endTime: String?,
)
