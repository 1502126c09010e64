/*
 * Parses an asset reference whose location id, id, real sid and start time may each be absent;
 * only type is non-nullable.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

/**
 * The JSON key start is stored in startTimestamp as a raw string, not a parsed time.
 */
data class ConverterFromTVApiResponse(
    @SerializedName("locId")
    val locId: String?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("realSid")
    val realSid: Int?,
    @SerializedName("start")
    val startTimestamp: String?,
    @SerializedName("type")
    val type: TVApiAssetType
)
