/*
 * Events the guide's columns publish to keep one shared time. Every event carries a mutable
 * timestamp, and the subtypes add the channel number or the reached edges. label builds a new
 * formatter on each call and formats in the device's default time zone.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * What the guide's columns tell each other about the time they show. [timestamp] is -1 when no
 * time is chosen yet.
 */
sealed class ScrollEvent(var timestamp: Long) {

    /** The time as the guide shows it, e.g. "20:30"; empty before a time is chosen. */
    val label: String
        get() = if (timestamp < 0) "" else SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timestamp))

    /**
     * Returns the same value as the timestamp property.
     */
    fun timestamp(): Long = timestamp

    /** A column has loaded its programmes and should show [timestamp]. */
    class ProgramsLoadedEvent(timestamp: Long) : ScrollEvent(timestamp)

    /** The user scrolled the column of channel [channelNumber] to [timestamp]. */
    class ChannelScrollEvent(timestamp: Long, private val channelNumber: Int) : ScrollEvent(timestamp) {
        fun channelNumber(): Int = channelNumber
    }

    /** Whether the scrolled column reached its first or its last programme. */
    class ScrollPositionEvent(timestamp: Long, val firstReached: Boolean, val lastReached: Boolean) : ScrollEvent(timestamp)
}
