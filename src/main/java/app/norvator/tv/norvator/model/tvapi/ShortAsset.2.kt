package app.norvator.tv.norvator.model.tvapi

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Prefers label, then componentTitle, and falls back to title only when both are null.
 */
val ShortNav.labelOrTitle: String
    get() = label ?: componentTitle ?: title

/**
 * True when the current moment lies inside [startTime, endTime]. A missing start or a missing end
 * leaves that side open.
 */
fun isTvApiDateRangeValid(startTime: String?, endTime: String?): Boolean {
    startTime ?: return true
    val tz = "GMT"
    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    sdf.timeZone = TimeZone.getTimeZone(tz)
    val currentTime = Calendar.getInstance()
            .apply { timeZone = TimeZone.getTimeZone(tz) }
            .timeInMillis
    // Strictly earlier than the start means not yet valid, so the start instant itself counts as
    // valid.
    if (currentTime < (sdf.parse(startTime)?.time ?: 0L)) {
        return false
    }
    endTime ?: return true
    // The end bound is inclusive.
    return currentTime <= (sdf.parse(endTime)?.time ?: 0L)
}

fun String.timeInMillis(): Long =
    try {
        // Only a string with a fractional part gets the milliseconds pattern, e.g.
        // "2020-01-01T10:00:00.500Z".
        val pattern = if (this.contains(".")) "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" else "yyyy-MM-dd'T'HH:mm:ss'Z'"
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        // 'Z' is matched as a literal, so the zone has to be set here or the text would be read as
        // local time.
        sdf.timeZone = TimeZone.getTimeZone("GMT")
        sdf.parse(this)?.time ?: 0
    } catch (e: Exception) {
        e.printStackTrace()
        0L
    }
