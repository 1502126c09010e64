/*
 * Shared time helpers: a pattern for the guide's day label, and a new Calendar in the default zone
 * and locale on each call.
 */
package app.norvator.tv.norvator.utils.time

import java.util.Calendar

/** The clock and date format the guide reads. */
object DateTimeUtils {

    /** Day line of the guide's time label, e.g. "Tue 15 Dec". */
    const val DATE_FORMAT = "EEE d MMM"

    @JvmStatic
    fun currentCalendar(): Calendar = Calendar.getInstance()
}
