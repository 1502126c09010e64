/*
 * Holds one selectable guide day: its kind, its start in epoch milliseconds, and a selection flag
 * that is flipped in place so that only one day is selected.
 */
package app.norvator.tv.norvator.tvapi.filters

/**
 * One day the guide can show, starting at [timestamp] (local midnight). Today's filter is the
 * DAYS_DATE one, the "now on TV" day.
 */
class DayFilter(val type: Type, val timestamp: Long, var isSelected: Boolean = false) {

    /**
     * DATE covers every day other than today. loadNow in the guide view model finds today by its
     * DAYS_DATE type.
     */
    enum class Type { DAYS_DATE, DATE }
}
