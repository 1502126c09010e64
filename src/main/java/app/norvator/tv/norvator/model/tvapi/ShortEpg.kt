/*
 * Programme-guide entry passed to PastAsset with type EPG, adding its channel id and the restart,
 * replay and Npvr availability flags from JSON. It tests whether it is on air by turning its start
 * and end strings into milliseconds and checking the current TV-API time against that range.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName
import kotlin.ranges.LongRange

open class ShortEpg(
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
    val channelId: String,
    age: Int,
    @SerializedName("isRestartAvailable")
    val isRestartAvailable: Boolean,
    @SerializedName("isReplayAvailable")
    val isReplayAvailable: Boolean,
    @SerializedName("isNpvrAvailable")
    val isNpvrAvailable: Boolean
) : PastAsset(
    id = id, assetType = AssetType.EPG, title = title, label = label,
    description = description, images = images, overlays = overlays, seriesId = seriesId,
    seriesSeason = seriesSeason, seriesEpisode = seriesEpisode,
    ratingCategories = ratingCategories, credits = credits, age = age,
    startTime = startTime, endTime = endTime, formats = formats, genres = genres, deals = deals
) {
    /**
     * Starts null and is not filled from JSON; code outside this class sets it to link the entry's
     * channel.
     */
    var shortChannel: ShortChannel? = null

    /**
     * Recomputed on each read and inclusive at both ends, so a start of 1000 ms and an end of 2000
     * ms give 1000..2000.
     */
    val playingRange: LongRange
        get() = startTime.timeInMillis()..endTime.timeInMillis()

    /**
     * The offset moves "now" back: with now at 5000 and an offset of 1000 it checks 4000, asking
     * whether the entry was playing that long ago.
     */
    fun isCurrentlyPlaying(offsetMillis: Long = 0L) = playingRange.contains(getNowInTvApi() - offsetMillis)
}
