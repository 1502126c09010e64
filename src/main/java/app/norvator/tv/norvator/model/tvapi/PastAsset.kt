/*
 * Models a broadcast asset with an age limit, start and end times, genres and formats, on top of
 * the common asset fields that it passes unchanged to the ShortAsset constructor. Gson maps the
 * JSON keys, and formats are also read from a key named format.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

sealed class PastAsset(
    id: String,
    assetType: AssetType,
    title: String,
    label: String?,
    description: String?,
    images: List<AssetImage>,
    overlays: List<AssetOverlay>,
    deals: List<AssetDeal>?,
    seriesId: String?,
    seriesSeason: String?,
    seriesEpisode: Int?,
    ratingCategories: List<String>?,
    credits: List<AssetCredit>?,
    /** Minimum age for the asset **/
    @SerializedName("age") val age: Int,

    /** Time when the asset starts broadcasting **/
    @SerializedName(value = "startTime") val startTime: String,

    /** Time when the asset finishes broadcasting **/
    @SerializedName(value = "endTime") val endTime: String,

    @SerializedName("genres") val genres: List<AssetInfo>?,

    @SerializedName(value = "formats", alternate = ["format"]) val formats: List<AssetInfo>?
) : ShortAsset(id, assetType, title, label, description, images, overlays, deals, seriesId, seriesSeason, seriesEpisode, ratingCategories, credits) {

    /**
     * Milliseconds since the broadcast ended: negative before endTime, positive after it. If
     * endTime cannot be parsed, timeInMillis gives 0, so the result is the current epoch time.
     */
    fun offsetFromEndTime(): Long = System.currentTimeMillis() - endTime.timeInMillis()
}
