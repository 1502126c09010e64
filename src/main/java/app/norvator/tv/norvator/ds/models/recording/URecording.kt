/*
 * Matches recordings to programmes and reads the watched bit of a recording's flag.
 */
package app.norvator.tv.norvator.ds.models.recording

import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording

object URecording {
    /**
     * The recording of the same station that covers the whole programme, if any.
     */
    @JvmStatic
    fun getRecordingMatchedForProgram(recordings: List<Recording>?, program: Program): Recording? =
        recordings?.firstOrNull {
            // Both ids go through the same station conversion, and bounds are inclusive, so
            // 20:00–22:00 covers a 20:30–22:00 programme; the first match wins.
            UChannel.stationIdFromLangStationId(it.langStationId) == UChannel.stationIdFromLangStationId(program.stationId) &&
                it.startTime <= program.startTime && it.endTime >= program.endTime
        }

    /** Bit of Recording.flag that is set once the recording has been played. */
    private const val FLAG_WATCHED = 1

    /**
     * Flag -1 counts as unwatched even though every bit is set; flag 3 is watched, flag 2 is not.
     */
    @JvmStatic
    fun isWatched(recording: Recording): Boolean = recording.flag != -1 && recording.flag and FLAG_WATCHED != 0
}
