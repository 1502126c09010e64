/*
 * Gson shape of a bouquet channel, turned into the app's BouquetChannelModel on each read of
 * bouquetChannelModel. The private shortChannel getter maps the raw asset through the image,
 * overlay, deal and asset mappers. Missing numeric params are filled with -1. The resulting model
 * starts with an empty Expirable for programs through its default value.
 */
package app.norvator.tv.norvator.model.channel

import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.mapper.AssetDealMapper
import app.norvator.tv.norvator.model.tvapi.mapper.AssetImageMapper
import app.norvator.tv.norvator.model.tvapi.mapper.AssetOverlayMapper
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse
import com.google.gson.annotations.SerializedName

data class BouquetChannelResponse(
    @SerializedName("assetInfo")
    val channelAsset: ShortAssetResponse,
    @SerializedName("alias")
    val alias: Boolean = false,
    @SerializedName("onlineEpg")
    val onlineEpg: Boolean = false,
    @SerializedName("sources")
    val bouquetChannelSources: List<BouquetChannelSource>
) {

    /**
     * Rebuilt on every access. Null deals become an empty list before mapping, and now and next
     * stay null when absent.
     */
    private val shortChannel: ShortChannel
        get() = ShortChannel(
            id = channelAsset.id,
            title = channelAsset.title,
            label = channelAsset.label,
            description = channelAsset.desc,
            images = AssetImageMapper.map(channelAsset.images),
            overlays = AssetOverlayMapper.map(channelAsset.overlays),
            deals = AssetDealMapper.map(channelAsset.deals ?: emptyList()),
            logicalChannelNumber = channelAsset.params.lcn ?: -1,
            replayDelay = channelAsset.params.replayDelay ?: -1,
            replayExpiry = channelAsset.params.replayExpiry ?: -1,
            pinProtected = channelAsset.params.pinProtected,
            now = channelAsset.params.now?.let { AssetsMapper.mapShortAsset(it) },
            next = channelAsset.params.next?.let { AssetsMapper.mapShortAsset(it) }
        )

    val bouquetChannelModel: BouquetChannelModel
        get() = BouquetChannelModel(shortChannel, alias, onlineEpg, bouquetChannelSources)

    /**
     * True if at least one source has type OTT, and false for an empty source list.
     */
    fun hasOttStream(): Boolean =
        bouquetChannelSources.any { it.type == Type.OTT }
}
