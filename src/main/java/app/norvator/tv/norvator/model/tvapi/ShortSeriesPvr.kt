/*
 * Defines a recorded-program asset that adds a series title to ShortPvr and passes every other
 * constructor argument to it by name, unchanged.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * seriesTitle is the only property declared here; the other parameters are not properties of this
 * class and reach ShortPvr only through the super constructor call.
 */
class ShortSeriesPvr(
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
    channelId: String?,
    recordedId: String,
    age: Int
) : ShortPvr(
    id = id,
    title = title,
    label = label,
    description = description,
    images = images,
    overlays = overlays,
    deals = deals,
    seriesId = seriesId,
    seriesSeason = seriesSeason,
    seriesEpisode = seriesEpisode,
    startTime = startTime,
    endTime = endTime,
    genres = genres,
    formats = formats,
    ratingCategories = ratingCategories,
    credits = credits,
    channelId = channelId,
    recordedId = recordedId,
    age = age
)
