/*
 * Recording model passed to PastAsset with type PVR, adding a nullable channel id and a recordedId
 * from JSON. It can be turned into the compact ShortRecording, whose channel id is non-null.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

open class ShortPvr(
    id: String,
    title: String,
    label: String?,
    description: String?,
    images: List<AssetImage>,
    overlays: List<AssetOverlay>,
    deals: List<AssetDeal>?,
    seriesId: String?,
    seriesSeason: String?,
    seriesEpisode: Int?,
    startTime: String,
    endTime: String,
    genres: List<AssetInfo>?,
    formats: List<AssetInfo>?,
    ratingCategories: List<String>?,
    credits: List<AssetCredit>?,
    @SerializedName("channelId")
    val channelId: String?,
    @SerializedName("recordedId")
    val recordedId: String,
    age: Int
) : PastAsset(
    id = id, assetType = AssetType.PVR, title = title, label = label,
    description = description, images = images, overlays = overlays,
    seriesId = seriesId, seriesSeason = seriesSeason, seriesEpisode = seriesEpisode,
    ratingCategories = ratingCategories, credits = credits, age = age,
    startTime = startTime, endTime = endTime, formats = formats, genres = genres, deals = deals
) {

    /**
     * Starts null and is not read from JSON; code outside this class sets it to attach the
     * recording's channel.
     */
    var shortChannel: ShortChannel? = null

    /**
     * Uses the asset id rather than recordedId, and a null channelId becomes an empty string so
     * the non-null field is always filled.
     */
    fun toShortRecording() = ShortRecording(id, channelId ?: "", startTime, endTime)
}
