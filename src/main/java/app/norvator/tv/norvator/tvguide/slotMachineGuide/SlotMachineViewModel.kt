/*
 * Keeps the guide's channel list, day filters and shared scroll time in a ViewModel, so they
 * survive the screen's re-creation. attachDataProvider must run before loadChannels or
 * programsSource is used. loadChannels fetches channel assets from the TV API, maps them to
 * Channel and publishes LOADING, then EMPTY or POPULATED. A day change moves the isSelected flag
 * among the filters and reloads. onScrollPosition records the time the columns reached and turns
 * the first and last edges into dayDirection for the day buttons.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.common.ui.UIHelper
import app.norvator.tv.norvator.ds.models.view_resources.Resource
import app.norvator.tv.norvator.ds.models.view_resources.ViewState
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.tvapi.filters.DayFilter
import kotlinx.coroutines.launch
import org.joda.time.LocalDate

/**
 * The TV guide's state: the channels from the TV API, the day filters and the time the columns
 * show, which outlive the screen's re-creation.
 */
class SlotMachineViewModel : ViewModel() {

    /**
     * Reading this before attachDataProvider throws UninitializedPropertyAccessException.
     */
    private lateinit var dataProvider: DataProvider

    private val channelsData = MutableLiveData<Resource<List<Channel>>>()
    val channels: LiveData<Resource<List<Channel>>> get() = channelsData

    private val direction = MutableLiveData(0)

    /** 0: no day button, 1: the next day's, -1: the previous day's, 2: both. */
    val dayDirection: LiveData<Int> get() = direction

    /**
     * Carries no data; observers react to each set.
     */
    val refreshEvent = MutableLiveData<Unit>()

    /** The channel to scroll to once the channels are in. */
    var pendingChannel: Channel? = null

    /** The filter sheet's saved state. */
    val filterState = Bundle()

    /** Where the columns load their programmes from, once a data provider is attached. */
    val programsSource: () -> DataProvider = { dataProvider }

    /** The time the columns show. */
    val scrollModel: ScrollEvent = ScrollEvent.ProgramsLoadedEvent(System.currentTimeMillis())

    /**
     * Replaced only through onFiltersChanged. Selection changes mutate the DayFilter objects in
     * place instead.
     */
    var filters: List<DayFilter> = emptyList()
        private set

    fun attachDataProvider(dataProvider: DataProvider) {
        this.dataProvider = dataProvider
    }

    /** Loads the channels, in channel-number order; the columns then load the selected day. */
    fun loadChannels() {
        // LOADING is set synchronously before the coroutine starts, so the screen shows loading at
        // once.
        channelsData.value = Resource(ViewState.LOADING)
        viewModelScope.launch {
            // Assets that are not ShortChannel are dropped, and a result without data ends as an
            // empty list. Channels are sorted by number, for example 1, 2, 10.
            val channels = dataProvider.tvApi().getAssets(CHANNELS_QUERY, "lcn").data?.assets
                ?.filterIsInstance<ShortChannel>()?.map(::toChannel)?.sortedBy { it.number }.orEmpty()
            // An empty list, including one from a failed request, is published as EMPTY rather
            // than as an error.
            channelsData.value = if (channels.isEmpty()) Resource(ViewState.EMPTY) else Resource(ViewState.POPULATED, channels)
        }
    }

    fun onScrollPosition(event: ScrollEvent.ScrollPositionEvent) {
        scrollModel.timestamp = event.timestamp
        // For example, a column that shows both its first and last programme gives 2, so both day
        // buttons appear. A column at only its first programme gives -1, the previous-day button.
        direction.value = when {
            event.firstReached && event.lastReached -> 2
            event.firstReached -> -1
            event.lastReached -> 1
            else -> 0
        }
    }

    fun loadPreviousDay() = selectDay(-1)

    fun loadNextDay() = selectDay(1)

    /** Back to today at the current time. */
    fun loadNow() {
        // The shared time jumps to now before the reload, so columns bound afterwards open at the
        // current time.
        scrollModel.timestamp = System.currentTimeMillis()
        // Selects the DAYS_DATE filter by identity and clears all others. Without such a filter
        // the selection stays as it was, but the channels still reload.
        filters.firstOrNull { it.type == DayFilter.Type.DAYS_DATE }?.let { today -> filters.forEach { it.isSelected = it === today } }
        loadChannels()
    }

    fun loadCurrentDay() = loadChannels()

    /** The filter sheet changed the filters; the channels reload unless the shown day stays selected. */
    fun onFiltersChanged(filters: List<DayFilter>, shownDaySelected: Boolean) {
        this.filters = filters
        // When the shown day is still selected, the columns keep their programmes and nothing
        // reloads.
        if (!shownDaySelected) loadChannels()
    }

    fun createDayFilterComponents(filters: List<DayFilter>?, context: Context): List<Pair<LibraryFilterComponent, DayFilter>> =
        filters.orEmpty().map { filter ->
            val name = UIHelper.getDateNameString(context, LocalDate(filter.timestamp), null)
            // The day's name fills the first two arguments, and the timestamp goes into a "day="
            // string.
            LibraryFilterComponent(name, name, "day=${filter.timestamp}", null, AdapterImageType.PORTRAIT) to filter
        }

    private fun selectDay(offset: Int) {
        // This is -1 when no filter is selected.
        val selected = filters.indexOfFirst { it.isSelected }
        // For example, with three filters and the second selected, offset -1 picks index 0.
        // Stepping past either end returns with nothing changed. With none selected, offset 1
        // lands on index 0 and offset -1 on nothing.
        val target = filters.getOrNull(selected + offset) ?: return
        filters.forEach { it.isSelected = it === target }
        // The day buttons reset until the new day's columns report their edges again.
        direction.value = 0
        loadChannels()
    }

    private fun toChannel(asset: ShortChannel): Channel = Channel().apply {
        title = asset.title
        // The logical channel number becomes the number the channel list is sorted by.
        number = asset.logicalChannelNumber
        // A TV API channel plays by its asset id.
        url = asset.id
        hasStream = true
        // Every mapped channel is marked as having a stream and as playable by the user.
        canUserPlayIt = true
    }

    private companion object {
        const val CHANNELS_QUERY = "type=channel"
    }
}
