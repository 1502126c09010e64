/*
 * Converts a TV API asset list response into domain ShortAsset objects and drops the entries that
 * cannot be used. map drives the work: it passes each entry through mapShortAsset, turns
 * null-access and JSON parsing failures into InvalidAsset markers, then filters every InvalidAsset
 * out while keeping the survivors in their original order. mapShortAsset chooses a ShortAsset
 * subtype from the entry's type and fills it field by field, handing images, overlays and deals to
 * their own mappers and putting fixed defaults in place of several absent params. A channel entry
 * calls mapShortAsset again for its now and next entries.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AssetInfo
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.InvalidAsset
import app.norvator.tv.norvator.model.tvapi.JsonParsingException
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortCatchup
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse

import kotlin.KotlinNullPointerException

/**
 * Holds no state, so each result depends only on the response passed in, and calls need no
 * particular order.
 */
object AssetsMapper {
    /**
     * Turns every response entry into a ShortAsset or an InvalidAsset marker, then keeps only the
     * real assets. For example, take three entries: the first maps cleanly, the second has a type
     * no branch handles, and the third throws a NullPointerException. The second becomes
     * InvalidAsset through the else branch and the third through the catch below, so the returned
     * list holds only the first. An empty assets list yields an empty result.
     */
    fun map(source: AssetListResponse): List<ShortAsset> =
        source.assets
            .map {
                // The try covers the whole mapping of one entry, including the recursive now and
                // next mapping of a channel. A failure inside a nested entry therefore discards
                // the whole channel, not just that field.
                try {
                    mapShortAsset(it)
                } catch (e: Throwable) {
                    // Only these three exception types are absorbed. Any other Throwable,
                    // including ones raised by the image, overlay or deal mappers, is rethrown. It
                    // aborts the entire map call, so no partial list is returned.
                    when (e) {
                        is NullPointerException, is JsonParsingException, is KotlinNullPointerException -> InvalidAsset()
                        else -> throw e
                    }
                }
            }
            // Remove unsupported assets
            .filter { it !is InvalidAsset }

    /**
     * Picks the target subtype from the entry's type. It has no catch of its own, so a direct
     * caller receives any exception it raises. An unhandled type returns InvalidAsset instead of
     * throwing. When that happens for a channel's now or next entry, the InvalidAsset is stored in
     * the field as is, because filtering happens only on the top-level list in map.
     */
    fun mapShortAsset(shortAssetResponse: ShortAssetResponse): ShortAsset =
        when (shortAssetResponse.type) {
            // Missing start and end times become empty strings, a missing channelId becomes an
            // empty string, and the restart, replay and npvr flags default to false. Genres and
            // formats stay null when absent rather than becoming empty lists, so consumers must
            // tell null apart from empty.
            AssetType.EPG -> {
                ShortEpg(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title,
                    label = shortAssetResponse.label,
                    description = shortAssetResponse.desc,
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    deals = AssetDealMapper.map(shortAssetResponse.deals ?: emptyList()),
                    seriesId = shortAssetResponse.params.seriesId,
                    seriesSeason = shortAssetResponse.params.seriesSeason,
                    seriesEpisode = shortAssetResponse.params.seriesEpisode,
                    startTime = shortAssetResponse.params.start ?: "",
                    endTime = shortAssetResponse.params.end ?: "",
                    genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, it.label) },
                    formats = shortAssetResponse.params.formats?.map { AssetInfo(it.title, it.label) },
                    ratingCategories = shortAssetResponse.params.ratingCategories,
                    credits = shortAssetResponse.params.credits,
                    channelId = shortAssetResponse.params.channelId ?: "",
                    age = shortAssetResponse.params.age ?: 0,
                    isRestartAvailable = shortAssetResponse.params.restart ?: false,
                    isReplayAvailable = shortAssetResponse.params.replay ?: false,
                    isNpvrAvailable = shortAssetResponse.params.npvr ?: false,
                )
            }
            // An absent logical channel number becomes 0, while an absent replayDelay or
            // replayExpiry becomes -1, so a value actually sent as 0 remains distinguishable from
            // a missing one. pinProtected is passed through without a default.
            AssetType.CHANNEL -> {
                ShortChannel(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title,
                    label = shortAssetResponse.label,
                    description = shortAssetResponse.desc,
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    deals = AssetDealMapper.map(shortAssetResponse.deals ?: emptyList()),
                    logicalChannelNumber = shortAssetResponse.params.lcn ?: 0,
                    replayDelay = shortAssetResponse.params.replayDelay ?: -1,
                    replayExpiry = shortAssetResponse.params.replayExpiry ?: -1,
                    pinProtected = shortAssetResponse.params.pinProtected,
                    now = shortAssetResponse.params.now?.let { mapShortAsset(it) },
                    next = shortAssetResponse.params.next?.let { mapShortAsset(it) },
                )
            }
            // Each missing numeric param (duration, age, year, activationPeriod, rentalPeriod)
            // becomes 0. For example, an absent rentalPeriod and one sent as 0 produce the same
            // ShortVod. owner and trailer are passed through unchanged.
            AssetType.VOD -> {
                ShortVod(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title,
                    label = shortAssetResponse.label,
                    description = shortAssetResponse.desc,
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    deals = AssetDealMapper.map(shortAssetResponse.deals ?: emptyList()),
                    seriesId = shortAssetResponse.params.seriesId,
                    seriesSeason = shortAssetResponse.params.seriesSeason,
                    seriesEpisode = shortAssetResponse.params.seriesEpisode,
                    ratingCategories = shortAssetResponse.params.ratingCategories,
                    credits = shortAssetResponse.params.credits,
                    duration = shortAssetResponse.params.duration ?: 0,
                    age = shortAssetResponse.params.age ?: 0,
                    year = shortAssetResponse.params.year ?: 0,
                    owner = shortAssetResponse.params.owner,
                    trailer = shortAssetResponse.params.trailer,
                    genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, it.label) },
                    formats = shortAssetResponse.params.formats?.map { AssetInfo(it.title, it.label) },
                    activationPeriod = shortAssetResponse.params.activationPeriod ?: 0,
                    rentalPeriod = shortAssetResponse.params.rentalPeriod ?: 0
                )
            }
            // Shares the EPG time handling, where missing start and end become empty strings. It
            // carries no channelId and no restart, replay or npvr flags, and instead adds trailer
            // and duration, with duration defaulting to 0.
            AssetType.CATCHUP -> {
                ShortCatchup(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title,
                    label = shortAssetResponse.label,
                    description = shortAssetResponse.desc,
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    deals = AssetDealMapper.map(shortAssetResponse.deals ?: emptyList()),
                    seriesId = shortAssetResponse.params.seriesId,
                    seriesSeason = shortAssetResponse.params.seriesSeason,
                    seriesEpisode = shortAssetResponse.params.seriesEpisode,
                    startTime = shortAssetResponse.params.start ?: "",
                    endTime = shortAssetResponse.params.end ?: "",
                    genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, it.label) },
                    formats = shortAssetResponse.params.formats?.map { AssetInfo(it.title, it.label) },
                    ratingCategories = shortAssetResponse.params.ratingCategories,
                    credits = shortAssetResponse.params.credits,
                    trailer = shortAssetResponse.params.trailer,
                    duration = shortAssetResponse.params.duration ?: 0,
                    age = shortAssetResponse.params.age ?: 0
                )
            }
            // Unlike the EPG branches, channelId is passed through with no empty-string default,
            // so it can stay null here. A missing recordedId becomes an empty string.
            AssetType.PVR -> {
                ShortPvr(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title,
                    label = shortAssetResponse.label,
                    description = shortAssetResponse.desc,
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    deals = AssetDealMapper.map(shortAssetResponse.deals ?: emptyList()),
                    seriesId = shortAssetResponse.params.seriesId,
                    seriesSeason = shortAssetResponse.params.seriesSeason,
                    seriesEpisode = shortAssetResponse.params.seriesEpisode,
                    startTime = shortAssetResponse.params.start ?: "",
                    endTime = shortAssetResponse.params.end ?: "",
                    genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, it.label) },
                    formats = shortAssetResponse.params.formats?.map { AssetInfo(it.title, it.label) },
                    ratingCategories = shortAssetResponse.params.ratingCategories,
                    credits = shortAssetResponse.params.credits,
                    channelId = shortAssetResponse.params.channelId,
                    recordedId = shortAssetResponse.params.recordedId ?: "",
                    age = shortAssetResponse.params.age ?: 0,
                )
            }
            // Builds the same ShortEpg with exactly the same field list and defaults as the EPG
            // branch. A change to either branch has to be copied to the other to keep the two
            // types consistent.
            AssetType.EPG_SERIES -> {
                ShortEpg(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title,
                    label = shortAssetResponse.label,
                    description = shortAssetResponse.desc,
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    deals = AssetDealMapper.map(shortAssetResponse.deals ?: emptyList()),
                    seriesId = shortAssetResponse.params.seriesId,
                    seriesSeason = shortAssetResponse.params.seriesSeason,
                    seriesEpisode = shortAssetResponse.params.seriesEpisode,
                    startTime = shortAssetResponse.params.start ?: "",
                    endTime = shortAssetResponse.params.end ?: "",
                    genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, it.label) },
                    formats = shortAssetResponse.params.formats?.map { AssetInfo(it.title, it.label) },
                    ratingCategories = shortAssetResponse.params.ratingCategories,
                    credits = shortAssetResponse.params.credits,
                    channelId = shortAssetResponse.params.channelId ?: "",
                    age = shortAssetResponse.params.age ?: 0,
                    isRestartAvailable = shortAssetResponse.params.restart ?: false,
                    isReplayAvailable = shortAssetResponse.params.replay ?: false,
                    isNpvrAvailable = shortAssetResponse.params.npvr ?: false,
                )
            }
            // Builds the same ShortVod with exactly the same field list and defaults as the VOD
            // branch. Edits to one must be mirrored in the other.
            AssetType.VOD_SERIES -> {
                ShortVod(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title,
                    label = shortAssetResponse.label,
                    description = shortAssetResponse.desc,
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    deals = AssetDealMapper.map(shortAssetResponse.deals ?: emptyList()),
                    seriesId = shortAssetResponse.params.seriesId,
                    seriesSeason = shortAssetResponse.params.seriesSeason,
                    seriesEpisode = shortAssetResponse.params.seriesEpisode,
                    ratingCategories = shortAssetResponse.params.ratingCategories,
                    credits = shortAssetResponse.params.credits,
                    duration = shortAssetResponse.params.duration ?: 0,
                    age = shortAssetResponse.params.age ?: 0,
                    year = shortAssetResponse.params.year ?: 0,
                    owner = shortAssetResponse.params.owner,
                    trailer = shortAssetResponse.params.trailer,
                    genres = shortAssetResponse.params.genres?.map { AssetInfo(it.title, it.label) },
                    formats = shortAssetResponse.params.formats?.map { AssetInfo(it.title, it.label) },
                    activationPeriod = shortAssetResponse.params.activationPeriod ?: 0,
                    rentalPeriod = shortAssetResponse.params.rentalPeriod ?: 0
                )
            }
            // Nav has no desc. title comes from the asset itself, while componentTitle comes from
            // params, so the two may differ. Null deals become an empty list before mapping here
            // as in every branch.
            AssetType.NAV -> {
                // Apart from deals, nothing in this branch gets a default. component, source,
                // internalTitle and the series fields are passed through exactly as received, and
                // params.assetsParams becomes the params field.
                ShortNav(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title,
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    deals = AssetDealMapper.map(shortAssetResponse.deals ?: emptyList()),
                    seriesId = shortAssetResponse.params.seriesId,
                    seriesSeason = shortAssetResponse.params.seriesSeason,
                    seriesEpisode = shortAssetResponse.params.seriesEpisode,
                    component = shortAssetResponse.params.component,
                    source = shortAssetResponse.params.source,
                    label = shortAssetResponse.label,
                    componentTitle = shortAssetResponse.params.title,
                    params = shortAssetResponse.params.assetsParams,
                    internalTitle = shortAssetResponse.params.internalTitle
                )
            }
            else -> InvalidAsset()
        }
}
