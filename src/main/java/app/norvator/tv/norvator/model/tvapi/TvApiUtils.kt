/*
 * Formats times for TV API requests and responses as GMT strings, and builds the one-hour window
 * used to request live TV schedules. getTimeRangeForLiveTvMillis truncates the device clock to the
 * hour, shifts it back by the offset and spans one hour. getTimeRangeForLiveTv formats both ends
 * with a pattern that prints only the hour.
 */
package app.norvator.tv.norvator.model.tvapi

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

const val TV_API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"
const val TV_API_DATE_FORMAT_WITH_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
const val TV_API_TIME_ZONE = "GMT"
/**
 * Minutes, seconds and millis are literal zeros in the pattern, so only the hour of an instant
 * reaches the request.
 */
private const val SCHEDULE_REQUEST_FORMAT = "yyyy-MM-dd'T'HH:00:00.000'Z'"
fun getNow() = System.currentTimeMillis()
/**
 * The zone changes only how calendar fields read; timeInMillis is still the current epoch instant.
 */
fun getNowInTvApi(): Long {
    val calendar = Calendar.getInstance()
    calendar.timeZone = TimeZone.getTimeZone(TV_API_TIME_ZONE)
    return calendar.timeInMillis
}

fun Long.getTvApiDateFormat(): String {
    return tvApiDateFormatter.format(this)
}

val tvApiDateFormatter = SimpleDateFormat(TV_API_DATE_FORMAT, Locale.US).apply {
    timeZone = TimeZone.getTimeZone(TV_API_TIME_ZONE)
}
/**
 * Computed once, when this file's top-level values are first initialized, and never refreshed.
 */
val nowInTvApiDateFormat = getNowInTvApi().getTvApiDateFormat()


private val scheduleDateFormat = SimpleDateFormat(SCHEDULE_REQUEST_FORMAT, Locale.US).apply {
    timeZone = TimeZone.getTimeZone(TV_API_TIME_ZONE)
}

fun getWholeHour(): Calendar {
    val calendar = Calendar.getInstance()
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0
    return calendar
}

fun getTimeRangeForLiveTv(timeOffset: Long = 0L): Array<String> {
    val range = getTimeRangeForLiveTvMillis(timeOffset)
    return arrayOf(scheduleDateFormat.format(range.first), scheduleDateFormat.format(range.last))
}

fun getTimeRangeForLiveTvMillis(timeOffset: Long = 0L): LongRange {
    val now = getWholeHour().time
    val start = now.time - timeOffset
    // At 14:37 with offset 0 this gives 14:00..15:00, where 15:00 is start plus 3,600,000 ms; a
    // 30-minute offset gives 13:30..14:30.
    return start..start + TimeUnit.HOURS.toMillis(1)
}
