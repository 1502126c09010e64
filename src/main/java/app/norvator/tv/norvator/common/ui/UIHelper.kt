/*
 * Names dates relative to the device's current day, using Joda-Time.
 */
package app.norvator.tv.norvator.common.ui

import android.content.Context
import org.joda.time.LocalDate
import java.util.Locale

/**
 * Dates as the guide names them: "today", "tomorrow", "yesterday", else the date in [format].
 */
object UIHelper {

    /**
     * Used when format is null: the full weekday name, the day number and the full month name.
     */
    private const val DEFAULT_FORMAT = "EEEE d MMMM"

    fun getDateNameString(context: Context, date: LocalDate, format: String?): String {
        // Taken at call time in the default time zone, so the same date can change its name across
        // midnight.
        val today = LocalDate.now()
        return when (date) {
            // These names are fixed English strings; the context is not used.
            today -> "today"
            today.plusDays(1) -> "tomorrow"
            today.minusDays(1) -> "yesterday"
            else -> date.toString(format ?: DEFAULT_FORMAT, Locale.getDefault())
        }
    }

    /** The date in [format]; with [named] today, tomorrow and yesterday go by name. */
    fun getFormattedDate(context: Context, date: LocalDate, format: String, named: Boolean): String =
        if (named) getDateNameString(context, date, format) else date.toString(format, Locale.getDefault())
}
