/*
 * Turns Program, Recording and LpvrRecording data into display strings, cover image URLs and label
 * resource ids for the UI. Every cover helper goes through addResolutionToCover, which inserts a
 * size folder before the last path segment of the URL. The availability helpers build a Joda
 * Duration against the current clock and print whole days, or whole hours when less than a day
 * remains, using plural resources. The String-based season and episode helpers parse their input
 * and hand it to the Int overload, returning null on bad input. Time-based results read the clock
 * on every call, so two calls can disagree.
 */
package app.norvator.tv.norvator.ds.models.program

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.ui.UIHelper
import app.norvator.tv.norvator.ds.models.channel.UViewChannel
import app.norvator.tv.norvator.ds.models.recording.URecording
import app.norvator.tv.norvator.model.StationGroup
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Credit
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.recording.RecordingsContainer
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import app.norvator.tv.norvator.tools.ui.KeyboardUtils
import nl.wellaria.tnd.R
import org.joda.time.Duration
import org.joda.time.LocalDate
import org.joda.time.format.PeriodFormatterBuilder
import java.util.concurrent.TimeUnit

object UViewProgram {

    @JvmStatic
    fun isSeries(program: Program): Boolean {
        // Either number being positive is enough, so an episode with season 0 still counts as a
        // series.
        return program.seasonNumber > 0 || program.episodeNumber > 0
    }

    private fun addResolutionToCover(originalCoverUrl: String, resolution: String): String {
        return if (originalCoverUrl.contains("/") && !originalCoverUrl.endsWith("/")) {
            StringBuilder(originalCoverUrl).apply {
                val insertAt = this.lastIndexOf("/") + 1
                insert(insertAt, "$resolution/")
            }.toString()
        } else ""
    }

    /**
     * Writes a "label - " prefix. When the season is positive but the episode is 0, or the season
     * is negative, no branch matches and nothing is appended.
     */
    private fun appendSeasonAndEpisodeLabel(builder: StringBuilder, program: Program, context: Context) {
        when {
            program.seasonNumber > 0 && program.episodeNumber > 0 -> {
                builder.append("${getSeasonAndEpisodeLabel(
                        program.seasonNumber,
                        program.episodeNumber,
                        context
                )} - ")
            }
            program.seasonNumber == 0 && program.episodeNumber > 0 -> {
                builder.append("${context.getString(R.string.episode_short)}${program.episodeNumber} - ")
            }
        }
    }

    @JvmStatic
    fun getDirector(program: Program): String? {
        // Takes only the first director in credit-list order and returns null when there is none.
        return program.credits.firstOrNull { it.occupation == Credit.Occupation.DIRECTOR }?.personName
    }

    @JvmStatic
    fun getFromCredits(program: Program, occupation: Credit.Occupation): String? {
        // Matching credits keep their original order, so the joined names follow the credit list.
        val credits = arrayListOf<Credit>()
        for (credit in program.credits) {
            if (credit.occupation == occupation) {
                credits.add(credit)
            }
        }
        return if (credits.isNotEmpty()) {
            StringBuilder(credits[0].personName).apply {
                for (credit in credits) {
                    // The first name is already in the builder, so index 0 is skipped. For
                    // example, A, B and C give "A, B, C". indexOf finds the first equal entry, so
                    // an entry equal to the first credit is never appended again.
                    if (credits.indexOf(credit) > 0) {
                        append(", ${credit.personName}")
                    }
                }
            }.toString()
        } else null
    }

    @JvmStatic
    fun getFutureProgramAvailability(program: Program, context: Context): String {
        val now = System.currentTimeMillis()
        // The result is negative once the program has started.
        val availableIn = Duration(program.startTime - now)

        return StringBuilder().apply {
            append("${context.getString(R.string.available_in).capitalize()} ")
            // today
            if (availableIn.standardDays.toInt() == 0) {
                val hoursString =
                        context.resources.getQuantityString(R.plurals.hours_available, availableIn.standardHours.toInt())
                append(availableIn.standardHours)
                append(" $hoursString")
            } else {
                val daysAvailable =
                        context.resources.getQuantityString(R.plurals.days_available, availableIn.standardDays.toInt())
                append(availableIn.standardDays)
                append(" $daysAvailable")
            }
        }.toString()
    }

    @JvmStatic
    fun getProgramCover(cover: String?, usePortrait: Boolean): String? {
        if (cover == null)
            return null

        // Portrait covers use a taller size and landscape covers a wider one. A null cover returns
        // null instead of an empty string.
        return addResolutionToCover(cover, if (usePortrait) "208x308" else "260x145")
    }

    @JvmStatic
    fun getProgramCoverOrChannelIconIfFutureProgram(program: Program, channelIconUrl: String): String {
        // Programs that have not started yet show the channel icon instead of their cover.
        return if (System.currentTimeMillis() < program.startTime) { // the program hasn't been broadcast yet
            channelIconUrl
        } else {
            getProgramCoverWithFallBacks(program.cover, channelIconUrl)
        }
    }

    @JvmStatic
    fun getProgramCoverWithFallBacks(cover: String, channelIconUrl: String): String {
        // Only an empty cover falls back to the icon. A non-empty cover with no usable slash still
        // returns the empty string from addResolutionToCover.
        return if (cover.isNotEmpty()) addResolutionToCover(cover, "260x145") else channelIconUrl
    }

    /**
     * Builds the icon URL through UViewChannel before delegating to the String overload.
     */
    @JvmStatic
    fun getProgramCoverWithFallBacks(cover: String, channel: Channel): String =
            getProgramCoverWithFallBacks(cover, UViewChannel.getUrlToImageForChannel(channel.iconUrl))

    @JvmStatic
    fun getProgramDuration(program: Program, context: Context): String {

        val formatter = PeriodFormatterBuilder()
                .appendHours().appendSuffix(context.getString(R.string.hour_suffix))
                .appendMinutes().appendSuffix(context.getString(R.string.minutes_suffix))
                .toFormatter()
        // Integer division drops seconds. For example, 5,430,000 ms becomes 90 minutes, which
        // toPeriod splits into 1 hour 30 minutes. With the builder's default zero handling, a
        // 45-minute program prints only the minutes part.
        val period = Duration.standardMinutes(program.duration / TimeUnit.MINUTES.toMillis(1)).toPeriod()

        return formatter.print(period)
    }

    @JvmStatic
    fun getProgramHeroCover(cover: String): String {
        // Uses the larger hero size. The same no-slash rule applies, giving an empty string.
        return addResolutionToCover(cover, "447x251")
    }

    @JvmStatic
    fun getProgramLabel(activity: Activity, program: Program): String {
        val now = System.currentTimeMillis()

        // Both bounds are strict, so a program is live only between its start and end. Otherwise
        // the label is empty.
        return if (program.startTime < now && program.endTime > now) {
            activity.getString(R.string.live)
        } else ""
    }

    @JvmStatic
    fun getProgramTitleWithSeasonAndEpisodeIfAvailable(program: Program, context: Context, forceDisplaySeasonAndEpisodeLabel: Boolean = false): String {
        return StringBuilder().apply {
            // The flag is read from the application component on each call.
            // forceDisplaySeasonAndEpisodeLabel overrides it when it is disabled.
            val epgConfiguration = ExApplication.accessor.component.epgConfiguration()

            if (epgConfiguration.isSeasonAndEpisodeLabelEnabled() || forceDisplaySeasonAndEpisodeLabel) {
                appendSeasonAndEpisodeLabel(this, program, context)
            }
            append(program.title)
        }.toString()
    }

    @JvmStatic
    fun getPvrAvailability(stationId: Long, recordingStartTime: Long, stationGroups: List<StationGroup>, expirationTimeInMilliseconds: Long, context: Context): String {
        // UProgram works out the absolute expiry from the station groups. The remaining time is
        // measured from now to that moment.
        val npvrExpirationTimeInMs = UProgram.getNpvrExpirationTimeInMs(stationId, recordingStartTime, stationGroups, expirationTimeInMilliseconds)
        val availableIn = Duration(System.currentTimeMillis(), npvrExpirationTimeInMs)

        return StringBuilder().apply {
            append("${context.getString(R.string.available).capitalize()} ")
            // today
            if (availableIn.standardDays.toInt() == 0) {
                val hoursString =
                        context.resources.getQuantityString(R.plurals.hours_available, availableIn.standardHours.toInt())
                append(availableIn.standardHours)
                append(" $hoursString")
            } else {
                val daysAvailable =
                        context.resources.getQuantityString(R.plurals.days_available, availableIn.standardDays.toInt())
                append(availableIn.standardDays)
                append(" $daysAvailable")
            }
        }.toString()
    }

    @JvmStatic
    fun getRecordingLabel(recording: Recording, stationGroups: List<StationGroup>, endOverlapInMs: Long, recordingsContainer: RecordingsContainer): Int {
        // Order decides precedence. A recording that has not ended, counting the end overlap, is
        // scheduled before last-chance is checked, and last-chance wins over unwatched. A result
        // of 0 means no label, so callers must check for it before resolving it as a string id.
        return if ((recording.endTime + endOverlapInMs) > System.currentTimeMillis()) {
            R.string.scheduled
        } else if (UProgram.isLastChance(recording, stationGroups, recordingsContainer)) {
            R.string.old_movie_text
        } else if (!URecording.isWatched(recording)) {
            R.string.unwatched
        } else {
            return 0
        }
    }

    // based on getRecordingLabel(Recording, List<StationGroup>, Long, RecordingsContainer)
    @JvmStatic
    fun getRecordingLabel(lpvrRecording: LpvrRecording) : Int {
        // Unlike the full overload, this one has no end overlap and no last-chance step. An end
        // time equal to now still counts as scheduled.
        return if (lpvrRecording.endTime >= System.currentTimeMillis()) {
            R.string.scheduled
        } else if (!lpvrRecording.isWatched) {
            R.string.unwatched
        } else {
            0
        }
    }

    @JvmStatic
    fun getRecurringRecordingsIntervalAsString(context: Context, interval: String): String? {
        // Any interval code other than the three listed gives null.
        return when(interval) {
            "DAY" -> context.getString(R.string.lpvr_daily)
            "WEEK" -> context.getString(R.string.lpvr_weekly)
            "DAY_MON_FRI" -> context.getString(R.string.lpvr_mon_to_fri)
            else -> null
        }
    }

    @JvmStatic
    fun getReplayAvailability(program: Program, context: Context, replayAvailabilityInMs: Long): String {
        val now = System.currentTimeMillis()
        // This is the absolute timestamp when replay ends, held in a Duration so its millis can be
        // subtracted. For example, a program that ended 1 h ago with 7 days of replay leaves about
        // 6 days 23 h, printed as 6 days.
        val end = Duration(program.endTime + replayAvailabilityInMs)
        val availableIn = Duration(end.millis - now)

        return StringBuilder().apply {
            append("${context.getString(R.string.available).capitalize()} ")
            // today
            if (availableIn.standardDays.toInt() == 0) {
                val hoursString =
                        context.resources.getQuantityString(R.plurals.hours_available, availableIn.standardHours.toInt())
                append(availableIn.standardHours)
                append(" $hoursString")
            } else {
                val daysAvailable =
                        context.resources.getQuantityString(R.plurals.days_available, availableIn.standardDays.toInt())
                append(availableIn.standardDays)
                append(" $daysAvailable")
            }
        }.toString()
    }

    @JvmStatic
    fun getSeasonAndEpisodeLabel(seasonNumber: Int, episodeNumber: Int, context: Context): String {
        return StringBuilder().apply {
            // Season 2 and episode 5 give the season prefix "2:" followed by the episode prefix
            // "5". Season 0 drops the season part and its colon. Episode 0 leaves a trailing colon
            // after the season.
            if (seasonNumber > 0) {
                append("${context.getString(R.string.season_short)}${seasonNumber}")
                append(":")
            }
            if (episodeNumber > 0) {
                append("${context.getString(R.string.episode_short)}${episodeNumber}")
            }
        }.toString()
    }

    /**
     * A non-numeric season string gives null rather than falling back to episode-only. An empty or
     * null season with a positive episode gives the episode-only label.
     */
    @JvmStatic
    fun getSeasonAndEpisodeLabel(seasonNumber: String?, episodeNumber: Int?, context: Context): String? =
            if (seasonNumber != null && episodeNumber != null && seasonNumber.isNotEmpty()) {
                // Any non-null episode, including 0 or a negative value, goes to the Int overload,
                // which then leaves the episode part out.
                try {
                    getSeasonAndEpisodeLabel(seasonNumber.toInt(), episodeNumber, context)
                } catch (e: NumberFormatException) {
                    null
                }
            } else if (episodeNumber != null && episodeNumber > 0) {
                "${context.getString(R.string.episode_short)}${episodeNumber}"
            } else null

    @JvmStatic
    fun getSeasonAndEpisodeLabel(seasonNumber: String?, episodeNumber: String?, context: Context): String? =
            when {
                seasonNumber != null && episodeNumber != null && seasonNumber.isNotEmpty() ->
                    try {
                        getSeasonAndEpisodeLabel(seasonNumber.toInt(), episodeNumber.toInt(), context)
                    } catch (e: NumberFormatException) {
                        null
                    }
                // isDigitsOnly runs before toInt, so a non-numeric episode string reaches else
                // instead of throwing.
                !episodeNumber.isNullOrBlank() && TextUtils.isDigitsOnly(episodeNumber) && episodeNumber.toInt() > 0 ->
                    "${context.getString(R.string.episode_short)}${episodeNumber}"
                else -> null
            }

    @JvmStatic
    fun getSeasonAndEpisodeWithDuration(program: Program, context: Context): String {
        // The season becomes a string, so season 0 turns into "0", which is non-empty and goes to
        // the Int path that omits it. If the label is null, the string template prints "null"
        // before the parenthesised duration.
        return "${getSeasonAndEpisodeLabel(program.seasonNumber.toString(), program.episodeNumber, context)} (${getProgramDuration(
                program,
                context)})"
    }

    @JvmStatic
    fun getStartDateString(program: Program, context: Context): CharSequence {
        // LocalDate uses the default time zone, so the day name follows the device zone.
        return UIHelper.getDateNameString(context, LocalDate(program.startTime), KeyboardUtils.SIMPLE_DATE_DAY_FORMAT).capitalize()
    }


}
