/*
 * Builds one DayFilter per day, from daysBack before today to daysAhead after it, marks the saved
 * day as selected, and pushes the list to the listener at construction and on every selection. The
 * selection survives in the caller's Bundle.
 */
package app.norvator.tv.norvator.filter

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.tvapi.filters.DayFilter
import app.norvator.tv.norvator.tvguide.GuideOptions
import org.joda.time.LocalDate

/**
 * The guide's day filters: today and the days [options] adds around it, with the one selected in
 * [state] (today at first). Each selection is saved in [state] and handed to [listener].
 */
class FilterPresenter(
    @Suppress("UNUSED_PARAMETER") dataProvider: DataProvider,
    private val listener: ResultListener<MutableList<DayFilter>>,
    private val state: Bundle,
    options: GuideOptions
) {

    private val today = LocalDate.now()

    /**
     * With daysBack 2 and daysAhead 3 there are six filters, offsets -2 to 3, each timestamped at
     * that day's local midnight; only offset 0 gets DAYS_DATE.
     */
    val filters: MutableList<DayFilter> = (-options.daysBack..options.daysAhead).mapTo(mutableListOf()) { offset ->
        val day = today.plusDays(offset).toDate().time
        // Selected when it equals the saved day, which is today's midnight by default; a saved day
        // outside the range leaves none selected.
        DayFilter(if (offset == 0) DayFilter.Type.DAYS_DATE else DayFilter.Type.DATE, day,
            day == state.getLong(KEY_SELECTED_DAY, today.toDate().time))
    }

    private val filtersData = MutableLiveData<MutableList<DayFilter>>(filters)
    val filtersLiveData: LiveData<MutableList<DayFilter>> get() = filtersData

    /** The filters are known; they are built at once from the options. */
    val isReady: Boolean get() = filters.isNotEmpty()

    init {
        listener.give(filters)
    }

    fun selectFilter(selected: DayFilter) {
        // Identity comparison: selected must be an instance taken from filters.
        filters.forEach { it.isSelected = it === selected }
        state.putLong(KEY_SELECTED_DAY, selected.timestamp)
        filtersData.value = filters
        listener.give(filters)
    }

    /** Selects the day that holds [timestamp], if it is one of the filters. */
    fun selectDay(timestamp: Long) {
        val day = LocalDate(timestamp)
        // Any time in the day works, so 21:00 tomorrow selects tomorrow's filter; days outside the
        // range are ignored.
        filters.firstOrNull { LocalDate(it.timestamp) == day }?.let(::selectFilter)
    }

    /**
     * False for the last day of the range; hasPreviousDay is false for the first.
     */
    fun hasNextDay(date: LocalDate): Boolean = filters.any { LocalDate(it.timestamp) == date.plusDays(1) }

    fun hasPreviousDay(date: LocalDate): Boolean = filters.any { LocalDate(it.timestamp) == date.minusDays(1) }

    companion object {
        const val KEY_SELECTED_DAY = "filter_selected_day"
    }
}
