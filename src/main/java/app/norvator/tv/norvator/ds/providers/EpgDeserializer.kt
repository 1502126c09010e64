/*
 * Turns a top-level JSON array into an Epg holding days, day ranges, slots and channels. Gson maps
 * the channels from the array. Each channel then gets its access and offer fields from bit lists
 * stored at fixed positions of the same array, indexed by its place in the full channel list. Only
 * after that are hidden channels dropped, along with pin-protected ones while the session pin is
 * locked, and the rest sorted by number. A null input gives a null Epg.
 */
package app.norvator.tv.norvator.ds.providers

import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.channel.Epg

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

/**
 * Parses epg slots
 * prepares all channels to play it
 */
class EpgDeserializer(private val dp: DataProvider): JsonDeserializer<Epg?> {

    /**
     * One plain Gson with no custom adapters, shared by every read in this class.
     */
    private val gson = Gson()

    /**
     * Convert json array to channel types and apply {@see getChannelSpecificFlags}
     * to these channels.
     */
    private fun parseChannels(it: JsonArray): List<Channel> {
        // Flags are applied before filtering because their bit positions follow the unfiltered
        // order. Filtering first would give channels the bits of their neighbours.
        val channels: MutableList<Channel> = gson.fromJson(toChannelJson(it), channelListType())
        getChannelSpecificFlags(it, channels)
        // Visibility depends on the session pin state at parse time, so unlocking the pin later
        // does not restore channels dropped here.
        return channels.filter { it.isChannelVisible() }.sortedBy { it.number }
    }

    private fun readLongList(it: JsonArray, idx: Int) =
        gson.fromJson<List<Long>>(it[idx], object : TypeToken<List<Long>>() {}.type) ?: listOf<Long>()
    private fun readLongListLists(it: JsonArray, idx: Int) =
        gson.fromJson<List<List<Long>>>(it[idx], object : TypeToken<List<List<Long>>>() {}.type) ?: listOf<List<Long>>()

    private fun getGroup1Values(it: JsonArray): List<Long> = readLongList(it, 1)

    private fun getGroup3Lists(it: JsonArray): List<List<Long>> = readLongListLists(it, 3)
    private fun getGroup3Item0(it: JsonArray): List<Long>? = getGroup3Lists(it).getOrNull(0)
    private fun getGroup3Item1(it: JsonArray): List<Long>? = getGroup3Lists(it).getOrNull(1)
    private fun getGroup3Item2(it: JsonArray): List<Long>? = getGroup3Lists(it).getOrNull(2)
    private fun getGroup3Item3(it: JsonArray): List<Long>? = getGroup3Lists(it).getOrNull(3)

    private fun getGroup4Lists(it: JsonArray): List<List<Long>> = readLongListLists(it, 4)
    private fun getGroup4Item1(it: JsonArray): List<Long>? = getGroup4Lists(it).getOrNull(1)
    private fun getGroup4Item2(it: JsonArray): List<Long>? = getGroup4Lists(it).getOrNull(2)
    private fun getGroup4Item3(it: JsonArray): List<Long>? = getGroup4Lists(it).getOrNull(3)

    private fun getGroup5Lists(it: JsonArray): List<List<Long>> = readLongListLists(it, 5)
    private fun getGroup5Item0(it: JsonArray): List<Long>? = getGroup5Lists(it).getOrNull(0)

    private fun getGroup6Lists(it: JsonArray): List<List<Long>> = readLongListLists(it, 6)
    private fun getGroup6Item0(it: JsonArray): List<Long>? = getGroup6Lists(it).getOrNull(0)

    /**
     * Fill flags on [Channel] objects.
     * Flags are read from the bit lists stored at fixed positions of this [JsonArray];
     * each channel's bit is found by its index in the channel list.
     */
    private fun getChannelSpecificFlags(it: JsonArray, channels: MutableList<Channel>) {
        // Each group helper reparses its whole position, so every list is read once here rather
        // than once per channel.
        val group3Item1 = getGroup3Item1(it)
        val group3Item2 = getGroup3Item2(it)
        val group3Item3 = getGroup3Item3(it)
        val group4Item1 = getGroup4Item1(it)
        val group4Item2 = getGroup4Item2(it)
        val group4Item3 = getGroup4Item3(it)
        val group5Item0 = getGroup5Item0(it)
        val group6Item0 = getGroup6Item0(it)

        val group1Values = getGroup1Values(it)
        val group3Item0 = getGroup3Item0(it)

        channels.forEachIndexed { idx, ch ->
            val flagLong = group1Values[idx shr 5]
            val masked = idx and 0x1f
            // A channel that reports itself streamable counts as playable even when its bit is
            // clear.
            val isPlayable = flagLong and (1L shl masked) > 0 || ch.isStreamable()

            val payAllowed = readPackedValue(group3Item0, idx, masked)

            ch.run {
                // Playing needs both a playable stream and a nonzero live subscription value.
                canUserPlayIt = isPlayable && payAllowed != 0L
                subscribeLive = payAllowed
                hasStream = isPlayable
                subscribeReplay = readPackedValue(group3Item1, idx, masked)
                npvrOffer = readPackedValue(group3Item2, idx, masked)
                subscribeRestart = readPackedValue(group3Item3, idx, masked)
                mobileDataAllowedInOffer = readPackedValue(group6Item0, idx, masked) > 0L
                replayOnCommunityLevel = readPackedValue(group4Item1, idx, masked) > 0L
                npvrOnCommunityLevel = readPackedValue(group4Item2, idx, masked) > 0L
                restartOnCommunityLevel = readPackedValue(group4Item3, idx, masked) > 0L
                availablePickMix = readPackedValue(group5Item0, idx, masked) > 0L
                // The icon URL is built from the channel title.
                iconUrl = UChannel.buildChannelIconUrl(dp, title)
            }
        }
    }

    override fun deserialize(json: JsonElement?, typeOfT: java.lang.reflect.Type?,
                             context: JsonDeserializationContext?): Epg? {
        return json?.asJsonArray?.let {
            Epg(
                    days = it.readDays(),
                    daysRange = it.readRanges(),
                    slots = it.readSlots(),
                    channels = parseChannels(it))
        }
    }

    private fun Channel.isChannelVisible(): Boolean {
        // A channel is hidden if either of these two flag bits is set, whatever the pin state.
        val isShown = (flags.toInt() and 0x80) == 0 && (flags.toInt() and 0x10) == 0
        return isShown && (!UChannel.isPinProtected(flags) || dp.session().isPinUnlocked)
    }
}
