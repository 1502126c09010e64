/*
 * Decodes program loc ids and answers time, state and matching questions about programs and
 * recordings through stateless static helpers. Each loc id decoder Base64-decodes the string and
 * reads its first big-endian long, except the program id decoder, which re-encodes a slice of the
 * bytes. Recording helpers turn a lang station id into a station id, then take the nPVR expiration
 * from the first station group holding that station or fall back to a default, and isLastChance
 * builds on that expiration. Time checks read System.currentTimeMillis on each call, and all HH:mm
 * formatting shares one formatter.
 */
package app.norvator.tv.norvator.ds.models.program

import android.util.Base64
import androidx.core.util.Pair
import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.ds.models.recording.URecording
import app.norvator.tv.norvator.ds.models.recording.lpvr.LpvrRecurringRecording
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.StationGroup
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.recording.RecordingsContainer
import app.norvator.tv.norvator.model.recording.SeriesRecording
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import app.norvator.tv.norvator.model.stopmarker.StopMarker
import app.norvator.tv.norvator.tools.ui.KeyboardUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object UProgram {

    /**
     * Formats hours and minutes in 24-hour form for every time-string helper here; the locale is
     * read once, when the object is first loaded.
     */
    @JvmField
    val TIME_FORMAT = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Width of the last-chance window before nPVR expiration, in days; only isLastChance reads it.
     */
    private var DAYS_IN_LAST_CHANCE = 2

    /**
     * Sorts program and recording pairs by the program's start time in descending order, so later
     * programs come first; the recording is ignored.
     */
    @JvmField
    var comparatorStartTimeNewestFirst = Comparator { item1: Pair<Program, Recording>, item2: Pair<Program, Recording> ->
        item2.first.startTime.compareTo(item1.first.startTime)
    }

    // A loc id's first long holds the start time in minutes since 2012-01-01 UTC (bits 12..37)
    // and the duration in minutes (lowest 12 bits).
    @JvmStatic
    fun crackLocIdForEndTime(locId: String): Long {
        // getLong needs at least 8 decoded bytes, or it throws BufferUnderflowException.
        val buffer = ByteBuffer.wrap(Base64.decode(locId, Base64.URL_SAFE or Base64.NO_PADDING))
        buffer.order(ByteOrder.BIG_ENDIAN)
        val startTimePart = buffer.getLong()
        // Keeping only the lowest 12 bits caps the duration at 4095 minutes.
        val endTimePart = startTimePart and 0xfff
        // Example: a start field of 60 and a duration field of 30 give 1325376000000 + 3,600,000 +
        // 1,800,000 ms, which is 90 minutes after the base.
        return (1325376000000L + (((startTimePart ushr 12) and 0x3ffffffL) * 60 * 1000L) +
                (endTimePart * 60 * 1000L))
    }

    /**
     * Shifts the first long right by 32 bits without sign extension and clears the lowest 6 bits
     * with the -64 mask; crackLocIdForStationId relies on those six zero bits.
     */
    @JvmStatic
    fun crackLocIdForLangStationId(locId: String): Long {
        val buffer = ByteBuffer.wrap(Base64.decode(locId, Base64.URL_SAFE or Base64.NO_PADDING))
        buffer.order(ByteOrder.BIG_ENDIAN)
        val info = buffer.getLong()
        return (info ushr 32) and -64
    }

    /**
     * The output is URL-safe, unpadded and unwrapped, so the 16 copied bytes always come back as
     * 22 characters.
     */
    @JvmStatic
    fun crackLocIdForProgramId(locId: String): String {
        // Re-encodes decoded bytes 8 to 23, so the loc id must decode to at least 24 bytes.
        return Base64.encodeToString(Base64.decode(locId, Base64.URL_SAFE or Base64.NO_PADDING), 0x8, 0x10, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    /**
     * Decodes the same way as crackLocIdForEndTime but does not add the duration field, so end
     * minus start for one loc id equals the duration in ms.
     */
    @JvmStatic
    fun crackLocIdForStartTime(locId: String): Long {
        val buffer = ByteBuffer.wrap(Base64.decode(locId, Base64.URL_SAFE or Base64.NO_PADDING))
        buffer.order(ByteOrder.BIG_ENDIAN)
        val startTimePart = buffer.getLong()
        return (1325376000000L + (((startTimePart ushr 12) and 0x3ffffffL) * 60 * 1000L))
    }

    /**
     * Shifting the lang station id right by 6 and keeping 16 bits yields bits 38 to 53 of the loc
     * id's first long.
     */
    @JvmStatic
    fun crackLocIdForStationId(locId: String): Long {
        return (crackLocIdForLangStationId(locId) shr 6) and 0xffff
    }

    /**
     * Returns null when currentProgram is null or when no other program in list starts at or after
     * its end.
     */
    @JvmStatic
    fun findNextProgram(currentProgram: Program?,
                        list: List<Program>): Program? {
        var nextFoundProgram: Program? = null
        if (currentProgram != null) {
            for (program in list) {

                if (!ProgramDiffUtil.areTheSame(currentProgram, program)) {
                    if (program.startTime >= currentProgram.endTime) {
                        if (nextFoundProgram == null) {
                            nextFoundProgram = program
                        } else {
                            // Among the candidates, the one that ends earliest wins; on equal end
                            // times the first one seen is kept.
                            if (nextFoundProgram.endTime > program.endTime) {
                                nextFoundProgram = program
                            }
                        }
                    }
                }
            }
        }
        return nextFoundProgram
    }

    /**
     * Joins the date from KeyboardUtils.dateFormat with the start and end times, giving the date
     * followed by a range such as "20:15 - 21:00".
     */
    @JvmStatic
    fun getDateAndTimeString(startTime: Long, endTime: Long): CharSequence {
        var programDurationReadableString = KeyboardUtils.dateFormat.format(startTime)
        programDurationReadableString += " " + TIME_FORMAT.format(Date(startTime))
        programDurationReadableString += " - " + TIME_FORMAT.format(Date(endTime))
        return programDurationReadableString
    }

    @JvmStatic
    fun getNpvrExpirationTimeInMs(recording: Recording,
                                  stationGroups: List<StationGroup>,
                                  recordingsContainer: RecordingsContainer): Long {
        val startTime = recording.startTime
        // A lang station id that maps to -1 is replaced by station 0 before the lookup.
        return getNpvrExpirationTimeInMs(
                UChannel.stationIdFromLangStationId(recording.langStationId).takeIf { it != -1 }?.toLong() ?: 0L, startTime, stationGroups,
                recordingsContainer)
    }

    /**
     * Keeps the replays, in input order, whose channel name equals a channel title and whose first
     * such channel is replayable for dp; programs with no matching channel are dropped.
     */
    @JvmStatic
    fun getOnlyReplaysFromReplayableChannels(allChannels: List<Channel>,
                                             replays: List<Program>,
                                             dp: DataProvider): List<Program> {
        val programs: MutableList<Program> = ArrayList()
        for (program in replays) {
            val replayableChannel = allChannels.firstOrNull {program.channelName == it.title}
            if(replayableChannel != null) {
                if (UChannel.isReplayable(replayableChannel, dp)) {
                    programs.add(program)
                }
            }
        }
        return programs
    }

    @JvmStatic
    fun getPositionPercentage(stopMarker: StopMarker?, startTime: Long, endTime: Long): Int {
        var positionMarker = 0L
        if (stopMarker != null) {
            // The stop marker's own duration takes priority, and only when it is zero does the
            // program span become the divisor, which must then be nonzero. Example: position 1500
            // with duration 6000 gives 25, and no marker gives 0.
            positionMarker = if (stopMarker.duration != 0L) stopMarker.position * 100 / stopMarker.duration else stopMarker.position * 100 / (endTime - startTime)
        }
        return positionMarker.toInt()
    }

    @JvmStatic
    fun getProgramDurationReadableString(startTime: Long, endTime: Long,
                                         showEndTime: Boolean): String {
        val date = Date(startTime)
        var programDurationReadableString = TIME_FORMAT.format(date)
        if (showEndTime) {
            // Reuses the same Date by moving it to endTime, so one object formats both ends.
            date.time = endTime
            programDurationReadableString += " - " + TIME_FORMAT.format(date)
        }
        return programDurationReadableString
    }

    @JvmStatic
    fun getSeasonEpisode(program: Program,
                                       seasonString: String,
                                       episodeString: String): String {
        // Season and episode are zero-padded to two digits. With prefixes "S" and "E", season 1
        // episode 5 gives "S01E05", season 0 episode 3 gives "E03", and both zero give an empty
        // string. A positive season always prints the episode, even 0.
        return if (program.seasonNumber > 0) {
            String.format(Locale.getDefault(), "%s%02d%s%02d", seasonString, program.seasonNumber, episodeString, program.episodeNumber)
        } else if (program.episodeNumber > 0) {
            String.format(Locale.getDefault(), "%s%02d", episodeString, program.episodeNumber)
        } else ""
    }

    /**
     * split always returns at least one element, so empty genres yield an empty string rather than
     * an error.
     */
    @JvmStatic
    fun getSingleGenreFromProgram(program: Program): String {
        return program.genres.split(",")[0]
    }

    @JvmStatic
    fun getStartTimeForProgram(program: Program): String {
        val date = Date(program.startTime)
        return TIME_FORMAT.format(date)
    }

    @JvmStatic
    fun getStartTimeForProgramList(time: Long): Long {
        val cal = Calendar.getInstance()
        cal.time = Date(time)
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        // MILLISECOND is not reset, so dividing and multiplying by 1000 drops the leftover
        // milliseconds and gives local midnight in the default time zone.
        return cal.timeInMillis / 1000L * 1000L
    }

    /**
     * True for running programs as well as upcoming ones, since only the end time is compared.
     */
    @JvmStatic
    fun isFuture(program: Program): Boolean {
        return System.currentTimeMillis() < program.endTime
    }

    @JvmStatic
    fun isLastChance(recording: Recording,
                     stationGroups: List<StationGroup>,
                     recordingsContainer: RecordingsContainer): Boolean {
        val startTime = recording.startTime
        // Maps a lang station id that yields -1 to station 0 and delegates to the station-id
        // overload.
        return isLastChance(
                UChannel.stationIdFromLangStationId(recording.langStationId).takeIf { it != -1 }?.toLong() ?: 0L, startTime, stationGroups,
                recordingsContainer)
    }

    /**
     * Both bounds are strict, so a program is not live at exactly its start or end millisecond.
     */
    @JvmStatic
    fun isLive(program: Program): Boolean {
        return program.startTime < System.currentTimeMillis() && System.currentTimeMillis() < program.endTime
    }

    /**
     * Matches by channel title and requires the program to lie fully inside the recording's
     * window.
     */
    @JvmStatic
    fun isProgramForThatLpvr(program: Program, recording: LpvrRecording,
                             channelName: String): Boolean {
        return channelName == recording.channelTitle && program.startTime >= recording.startTime && program.endTime <= recording.endTime
    }

    /**
     * Checks containment the other way round from isProgramForThatLpvr: both ids pass through
     * stationIdFromLangStationId, and the program must cover the whole recording.
     */
    @JvmStatic
    fun isProgramForThatRecording(program: Program,
                                  recording: Recording): Boolean {
        return (UChannel.stationIdFromLangStationId(program.stationId) == UChannel.stationIdFromLangStationId(recording.langStationId)
                && program.startTime <= recording.startTime
                && program.endTime >= recording.endTime)
    }

    /**
     * True only once the end time plus the overlap has passed; a zero overlap reduces this to the
     * program having ended.
     */
    @JvmStatic
    fun isReadyToWatch(endTime: Long, endOverlapInMs: Long): Boolean {
        return endTime + endOverlapInMs < System.currentTimeMillis()
    }

    @JvmStatic
    fun isRecorded(program: Program, recordings: List<Recording>?): Boolean {
        return URecording.getRecordingMatchedForProgram(recordings, program) != null
    }

    /**
     * Needs an exact match on channel title, start time and end time, where the end is initialTime
     * plus duration; a null element in the list throws at the !! access.
     */
    @JvmStatic
    fun isRecurringRecordings(program: Program, seriesRecordings: List<LpvrRecurringRecording?>?): Boolean {
        if (!seriesRecordings.isNullOrEmpty()) {
            for (rr in seriesRecordings) {
                if (rr!!.channelTitle == program.channelName && program.startTime == rr.initialTime && program.endTime == rr.initialTime + rr.duration) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Programs that have already ended are never reported; otherwise any series recording whose
     * first component equals the program's seriesId counts as a match.
     */
    @JvmStatic
    fun isSeriesRecorded(program: Program, seriesRecordings: List<SeriesRecording?>?): Boolean {
        if (!seriesRecordings.isNullOrEmpty() && program.endTime >= System.currentTimeMillis()) {
            for (rr in seriesRecordings) {
                if (rr!!.component1() == program.seriesId) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Integer division truncates, so a position of 599 within a 1000 ms span gives 59; startTime
     * must differ from endTime.
     */
    @JvmStatic
    fun getPositionPercentage(startTime: Long, endTime: Long, positionMarker: Long): Int {
        return ((positionMarker * 100) / (endTime - startTime)).toInt()
    }

    @JvmStatic
    fun getNpvrExpirationTimeInMs(stationId: Long,
                                  startTime: Long,
                                  stationGroups: List<StationGroup>,
                                  recordingsContainer: RecordingsContainer): Long {
        // A station group's own expiration time wins over the container's default.
        return startTime + (stationGroups.firstOrNull { it.hasStation(stationId) }
                ?.takeIf { it.npvrExpirationTime != 0L }?.npvrExpirationTime
                ?: recordingsContainer.expirationTimeInMilliseconds)
    }

    /**
     * Example: a recording starting at day 0 with a 7-day expiration enters the last-chance window
     * after day 5, because two days are subtracted from the expiration.
     */
    @JvmStatic
    fun isLastChance(stationId: Long,
                     recordingStartTime: Long,
                     stationGroups: List<StationGroup>,
                     recordingsContainer: RecordingsContainer): Boolean {
        return getNpvrExpirationTimeInMs(stationId, recordingStartTime, stationGroups, recordingsContainer) - TimeUnit.DAYS.toMillis(DAYS_IN_LAST_CHANCE.toLong()) < System.currentTimeMillis()
    }

    @JvmStatic
    fun getProgramDurationReadableString(program: Program, showEndTime: Boolean): String {
        return getProgramDurationReadableString(program.startTime, program.endTime, showEndTime)
    }

    /**
     * Each of these three checks tests a single bit of flags; flags of 48 are replayable and
     * restartable but not recordable.
     */
    @JvmStatic
    fun isRecordable(flags: Long): Boolean {
        return (flags and 64L) != 0.toLong()
    }

    @JvmStatic
    fun isReplayable(flags: Long): Boolean {
        return (flags and 16L) != 0.toLong()
    }

    @JvmStatic
    fun isRestartable(flags: Long): Boolean {
        return (flags and 32L) != 0.toLong()
    }

    /**
     * Uses the same lookup as the container overload but takes the fallback expiration directly; a
     * group expiration of 0 counts as unset.
     */
    @JvmStatic
    fun getNpvrExpirationTimeInMs(stationId: Long, recordingStartTime: Long,
                                  stationGroups: List<StationGroup>,
                                  expirationTimeInMilliseconds: Long
    ): Long {
        return recordingStartTime + (stationGroups.firstOrNull { it.hasStation(stationId) }
                ?.takeIf { it.npvrExpirationTime != 0L }?.npvrExpirationTime
                ?: expirationTimeInMilliseconds)

    }
}
