/*
 * Defines a video-on-demand asset that adds a series title to ShortVod and forwards the remaining
 * arguments to it.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * ShortVod picks the asset type from seriesId, so a ShortSeriesVod built with a null seriesId is
 * typed VOD. The last two super arguments are passed by position and rely on ShortVod keeping
 * activationPeriod and rentalPeriod in that order.
 */
class ShortSeriesVod(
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
    ratingCategories: List<String>?,
    credits: List<AssetCredit>?,
    duration: Int,
    age: Int,
    year: Int,
    owner: String?,
    trailer: Boolean,
    genres: List<AssetInfo>?,
    formats: List<AssetInfo>?,
    assetOwner: AssetOwner? = null,
    activationPeriod: Int,
    rentalPeriod: Int
) : ShortVod(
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
    ratingCategories = ratingCategories,
    credits = credits,
    duration = duration,
    age = age,
    year = year,
    owner = owner,
    trailer = trailer,
    genres = genres,
    formats = formats,
    assetOwner = assetOwner,
    activationPeriod,
    rentalPeriod
)
