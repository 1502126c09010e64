/*
 * Three overloads turn a short EPG, recording or VOD asset into its series counterpart by a
 * positional copy of every field, with seriesTitle placed first. The return type stays the base
 * type, so callers can put the result where the plain asset was. The arguments are passed by
 * position, so their order must match each series constructor exactly. A field added to a base
 * type has to be passed here too, or the copy loses it. A null seriesTitle is passed through
 * unchanged.
 */
package app.norvator.tv.norvator.tvapi.details

import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod

// The details screen shows an episode with the title of its series: each asset kind is copied
// into its series kind, keeping the channel or owner already loaded.

internal fun withSeriesTitle(asset: ShortEpg, seriesTitle: String?): ShortEpg = ShortSeriesEpg(
    seriesTitle, asset.id, asset.title, asset.label, asset.description, asset.images, asset.overlays, asset.deals, asset.seriesId,
    asset.seriesSeason, asset.seriesEpisode, asset.startTime, asset.endTime, asset.genres, asset.formats, asset.ratingCategories,
    asset.credits, asset.channelId, asset.age, asset.isRestartAvailable, asset.isReplayAvailable, asset.isNpvrAvailable
).also { it.shortChannel = asset.shortChannel }

/**
 * The recording copy takes recordedId where the EPG copy takes its restart, replay and recording
 * flags. shortChannel is not among the arguments, so it is set on the copy afterwards, as in the
 * EPG overload.
 */
internal fun withSeriesTitle(asset: ShortPvr, seriesTitle: String?): ShortPvr = ShortSeriesPvr(
    seriesTitle, asset.id, asset.title, asset.label, asset.description, asset.images, asset.overlays, asset.deals, asset.seriesId,
    asset.seriesSeason, asset.seriesEpisode, asset.startTime, asset.endTime, asset.genres, asset.formats, asset.ratingCategories,
    asset.credits, asset.channelId, asset.recordedId, asset.age
).also { it.shortChannel = asset.shortChannel }

/**
 * VOD assets carry no shortChannel. Duration, year, trailer, owner and the rental and activation
 * periods stand in for the schedule times.
 */
internal fun withSeriesTitle(asset: ShortVod, seriesTitle: String?): ShortVod = ShortSeriesVod(
    seriesTitle, asset.id, asset.title, asset.label, asset.description, asset.images, asset.overlays, asset.deals, asset.seriesId,
    asset.seriesSeason, asset.seriesEpisode, asset.ratingCategories, asset.credits, asset.duration, asset.age, asset.year, asset.owner,
    asset.trailer, asset.genres, asset.formats, asset.assetOwner, asset.activationPeriod, asset.rentalPeriod
)
