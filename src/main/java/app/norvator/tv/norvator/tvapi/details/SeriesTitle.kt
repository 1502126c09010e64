package app.norvator.tv.norvator.tvapi.details

import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod

// The details screen shows an episode with the title of its series: each asset kind is copied
// into its series kind, keeping the channel or owner already loaded.

internal fun withSeriesTitle(a: ShortEpg, seriesTitle: String?): ShortEpg = ShortSeriesEpg(
    seriesTitle, a.id, a.title, a.label, a.description, a.images, a.overlays, a.deals, a.seriesId,
    a.seriesSeason, a.seriesEpisode, a.startTime, a.endTime, a.genres, a.formats, a.ratingCategories,
    a.credits, a.channelId, a.age, a.isRestartAvailable, a.isReplayAvailable, a.isNpvrAvailable
).also { it.shortChannel = a.shortChannel }

internal fun withSeriesTitle(a: ShortPvr, seriesTitle: String?): ShortPvr = ShortSeriesPvr(
    seriesTitle, a.id, a.title, a.label, a.description, a.images, a.overlays, a.deals, a.seriesId,
    a.seriesSeason, a.seriesEpisode, a.startTime, a.endTime, a.genres, a.formats, a.ratingCategories,
    a.credits, a.channelId, a.recordedId, a.age
).also { it.shortChannel = a.shortChannel }

internal fun withSeriesTitle(a: ShortVod, seriesTitle: String?): ShortVod = ShortSeriesVod(
    seriesTitle, a.id, a.title, a.label, a.description, a.images, a.overlays, a.deals, a.seriesId,
    a.seriesSeason, a.seriesEpisode, a.ratingCategories, a.credits, a.duration, a.age, a.year, a.owner,
    a.trailer, a.genres, a.formats, a.assetOwner, a.activationPeriod, a.rentalPeriod
)
