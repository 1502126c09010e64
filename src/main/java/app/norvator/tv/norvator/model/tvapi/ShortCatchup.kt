/*
 * Gson-mapped catch-up item that passes its shared fields to PastAsset with the asset type fixed
 * to CATCHUP, and holds only the serialized trailer flag and duration itself.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * Only trailer and duration are properties declared here; every other parameter is forwarded to
 * PastAsset by name.
 */
class ShortCatchup(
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
    @SerializedName("trailer")
    val trailer: Boolean?,
    @SerializedName("duration")
    val duration: Int,
    age: Int
) : PastAsset(
    id = id, assetType = AssetType.CATCHUP, title = title, label = label,
    description = description, images = images, overlays = overlays, deals = deals,
    seriesId = seriesId, seriesSeason = seriesSeason, seriesEpisode = seriesEpisode,
    ratingCategories = ratingCategories, credits = credits, age = age,
    startTime = startTime, endTime = endTime, formats = formats, genres = genres
)
