/*
 * Holds one asset's details as decoded from a JSON response by Gson, with each property bound to
 * its JSON key through SerializedName. It covers channel data, timing, replay and recording flags,
 * series and age data, titles, genres, formats, credits and periods, along with nested current and
 * next entries.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.AssetCredit
import app.norvator.tv.norvator.model.tvapi.NavAssetsParams
import com.google.gson.annotations.SerializedName

/**
 * Every property except trailer is nullable, so a JSON key that is absent leaves it null. The JSON
 * key "params" fills assetsParams. The formats list is read from either "formats" or "format",
 * because "format" is declared as an alternate name. Callers must check each value for null before
 * use.
 */
data class ShortAssetParamsResponse(
    @SerializedName("lcn") val lcn: Int?,
    @SerializedName("radio") val radio: Boolean?,
    @SerializedName("duration") val duration: Int?,
    @SerializedName("start") val start: String?,
    @SerializedName("end") val end: String?,
    @SerializedName("channelId") val channelId: String?,
    @SerializedName("recordedId") val recordedId: String?,
    @SerializedName("replayDelay") val replayDelay: Int?,
    @SerializedName("replayExpiry") val replayExpiry: Int?,
    @SerializedName("restart") val restart: Boolean?,
    @SerializedName("replay") val replay: Boolean?,
    @SerializedName("npvr") val npvr: Boolean?,
    @SerializedName("age") val age: Int?,
    @SerializedName("seriesId") val seriesId: String?,
    @SerializedName("seriesSeason") val seriesSeason: String?,
    @SerializedName("seriesEpisode") val seriesEpisode: Int?,
    @SerializedName("pinProtected") val pinProtected: Boolean?,
    @SerializedName("year") val year: Int?,
    @SerializedName("owner") val owner: String?,
    @SerializedName("component") val component: String?,
    @SerializedName("source") val source: String?,
    @SerializedName("params") val assetsParams: NavAssetsParams?,
    @SerializedName("title") val title: String?,
    @SerializedName("internalTitle") val internalTitle: String?,
    @SerializedName("genres") val genres: List<AssetInfoResponse>?,
    @SerializedName(value = "formats", alternate = ["format"]) val formats: List<AssetInfoResponse>?,
    @SerializedName("trailer") val trailer: Boolean = false,
    @SerializedName("now") val now: ShortAssetResponse?,
    @SerializedName("next") val next: ShortAssetResponse?,
    @SerializedName("ratingCategories") val ratingCategories: List<String>?,
    @SerializedName("credits") val credits: List<AssetCredit>?,
    @SerializedName("activationPeriod") val activationPeriod: Int?,
    @SerializedName("rentalPeriod") val rentalPeriod: Int?,
)
