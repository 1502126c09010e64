/*
 * EPG entry that adds a nullable series title and forwards every other parameter to ShortEpg, so
 * it gets type EPG, the playing-range checks and the availability flags unchanged.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * seriesTitle comes before id in the parameter list, so positional calls must pass it first; it
 * has no SerializedName, so Gson matches it by its field name.
 */
open class ShortSeriesEpg(
    val seriesTitle: String?,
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
    channelId: String,
    age: Int,
    isRestartAvailable: Boolean,
    isReplayAvailable: Boolean,
    isNpvrAvailable: Boolean
) : ShortEpg(
    id = id, title = title, label = label,
    description = description, images = images, overlays = overlays, seriesId = seriesId,
    seriesSeason = seriesSeason, seriesEpisode = seriesEpisode,
    ratingCategories = ratingCategories, credits = credits, age = age,
    startTime = startTime, endTime = endTime, formats = formats, genres = genres, deals = deals,
    channelId = channelId, isRestartAvailable = isRestartAvailable,
    isReplayAvailable = isReplayAvailable, isNpvrAvailable = isNpvrAvailable
)
