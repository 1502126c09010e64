/*
 * Holds one channel, its sources and an expirable list of guide entries, and answers which entry
 * is playing now or comes next. Program lists arrive through mapPrograms keyed by channel id, and
 * shouldRequestNewPrograms tells callers when the stored list has expired. mutate builds a copy
 * with a rebuilt ShortChannel, a new source list and programs.mutate(). diffFinder compares two
 * models for partial list updates and returns the new programs as JSON in a Bundle.
 */
package app.norvator.tv.norvator.model.channel

import android.os.Bundle
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.getNowInTvApi
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import com.google.gson.Gson

data class BouquetChannelModel(
    val channelAsset: ShortChannel,
    val alias: Boolean,
    val onlineEpg: Boolean,
    val bouquetChannelSources: List<BouquetChannelSource>,
    val programs: Expirable<List<ShortEpg>> = Expirable()
) {
    /**
     * The offset applies only to the currently-playing check. The fallback takes the first entry
     * in list order that starts after now, which is the nearest one only if the list is sorted by
     * start time. It returns null when programs is unset or nothing matches.
     */
    fun getCurrentOrUpcomingProgram(offset: Long): ShortEpg? {
        val currentProgram = getCurrentlyPlayingProgram(offset)
        if (currentProgram != null) return currentProgram
        val now = getNowInTvApi()
        return programs.value?.firstOrNull { it.startTime.timeInMillis() > now }
    }

    @JvmOverloads
    fun getCurrentlyPlayingProgram(offset: Long = 0): ShortEpg? =
        programs.value?.firstOrNull { it.isCurrentlyPlaying(offset) }

    val hasCurrentlyPlayingProgram get() = getCurrentlyPlayingProgram() != null

    val shouldRequestNewPrograms get() = programs.hasExpired

    /**
     * Leaves programs untouched when the map is null or has no entry for this channel's id, and
     * returns this for chaining.
     */
    fun mapPrograms(programsMap: Map<String, List<ShortEpg>>?, expireAt: Long) = this.apply {
        programsMap?.get(channelAsset.id)?.let { programs.setValue(it, expireAt) }
    }

    fun mutate(): BouquetChannelModel = BouquetChannelModel(
        ShortChannel(
            channelAsset.id,
            channelAsset.title,
            channelAsset.label,
            channelAsset.description,
            channelAsset.images,
            channelAsset.overlays,
            channelAsset.deals,
            channelAsset.logicalChannelNumber,
            channelAsset.replayDelay,
            channelAsset.replayExpiry,
            channelAsset.pinProtected,
            channelAsset.now,
            channelAsset.next
        ),
        alias,
        onlineEpg,
        ArrayList(bouquetChannelSources),
        programs.mutate()
    )

    companion object {
        const val PROGRAMS_BUNDLE_KEY = "programs"

        // Only the program counts are compared, so lists of equal size with different entries give
        // null and no payload.
        val diffFinder: (oldData: BouquetChannelModel, newData: BouquetChannelModel) -> Bundle? = { old, new ->
            if (old.programs.value?.size != new.programs.value?.size) {
                Bundle().apply {
                    putString(PROGRAMS_BUNDLE_KEY, Gson().toJson(new.programs))
                }
            } else {
                null
            }
        }
    }

}
