/*
 * Builds a map from channel id to short EPG entries. It looks up each given channel's id as a key
 * in the JSON body of every schedule response and parses the array found under that key.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.response.EpgScheduleResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object EpgScheduleResponseMapper {

    fun map(lookUpChannels: List<BouquetChannelModel>, sources: List<EpgScheduleResponse>): Map<String, List<ShortEpg>> {
        val channelShortEpgMap = HashMap<String, List<ShortEpg>>()
        // The loop iterates over a copy of the list. Channels absent from every body get no key.
        // If several responses hold the same id, the last one parsed replaces the earlier entries.
        for (lookUpChannel in ArrayList(lookUpChannels)) {
            val channelId = lookUpChannel.channelAsset.id
            for (source in sources) {
                if (source.body.has(channelId)) {
                    val listType = object : TypeToken<List<ShortAssetResponse>>() {}.type
                    val bodyEpg: List<ShortAssetResponse> = Gson().fromJson(source.body.get(channelId), listType)
                    // Entries that AssetsMapper does not turn into a ShortEpg are dropped by
                    // filterIsInstance, so the list can be shorter than the JSON array.
                    channelShortEpgMap[channelId] = bodyEpg.map { AssetsMapper.mapShortAsset(it) }.filterIsInstance<ShortEpg>()
                }
            }
        }
        return channelShortEpgMap
    }
}
