/*
 * Shows a horizontally scrolling TV guide of channels for one day and keeps a two-line date and
 * time label, adjacent-day buttons and a "now on TV" button in step with it. The view model feeds
 * it through LiveData: the channel resource drives the loading, empty and populated states, and
 * the day direction drives the previous and next day buttons. The adapter and this view share one
 * PublishSubject: the adapter emits scroll events, and this view writes their timestamps into the
 * view model's scroll model. A FilterPresenter is created only by attachFilterView, so until that
 * call the day checks, filter selection and day buttons do nothing. The view registers itself as a
 * lifecycle observer and, on destroy, saves the filter state, completes the subject and detaches
 * the adapter.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.ui.UIHelper
import app.norvator.tv.norvator.common.ui.tvapi.SpaceItemDecoration
import app.norvator.tv.norvator.ds.models.UView
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.ds.models.view_resources.Resource
import app.norvator.tv.norvator.ds.models.view_resources.ViewState
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.filter.FilterPresenter
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.norvator.tv.norvator.tvapi.filters.DayFilter
import app.norvator.tv.norvator.tvapi.filters.FilterView
import app.norvator.tv.norvator.tvapi.filters.FilterViewImpl
import app.norvator.tv.norvator.tvguide.GuideOptions
import app.norvator.tv.norvator.utils.time.DateTimeUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject
import nl.wellaria.tnd.R
import org.joda.time.Days
import org.joda.time.LocalDate

class SlotMachineGuideView(private val lifecycleOwner: LifecycleOwner,
                           context: Context,
                           viewModel: SlotMachineViewModel) : FrameLayout(context), LifecycleObserver {

    /**
     * Taken from the application-wide accessor and handed to both the view model and the filter
     * presenter.
     */
    private val dataProvider: DataProvider = ExApplication.accessor.dataProvider

    /**
     * Assigned inside observeViewModel during init; the constructor parameter of the same name
     * shadows it until then.
     */
    private lateinit var viewModel: SlotMachineViewModel

    private var adapter: SlotMachineAdapter? = null

    private var filterPresenter: FilterPresenter? = null

    private var filterView: FilterView? = null

    /**
     * Holds an in-progress flag and the id of the animating view; it tracks only one id, so
     * starting an animation on another view replaces it.
     */
    private var isButtonAnimationInProgress: Pair<Boolean, Int> = Pair(false, View.NO_ID)

    /**
     * Public output: day filter components are posted here each time the presenter's filter list
     * changes.
     */
    var dayFilterComponents = MutableLiveData<List<Pair<LibraryFilterComponent, DayFilter>>>()

    /**
     * Set by the now-on-TV button when it jumps to another day, and consumed by onResourceLoaded
     * so that the scroll timestamp is kept instead of being reset to -1.
     */
    private var nowOnTvDayChange = false

    /**
     * Created lazily on first access in createAdapter; the adapter emits into it and
     * subscribeToScrollSubject consumes it.
     */
    private val scrollTimestampSubject: PublishSubject<ScrollEvent> by lazy {
        createSubject()
    }

    /**
     * Last day filter that was seen as selected; it stays unchanged when no filter is selected.
     */
    private var dayFilter: DayFilter? = null

    init {
        // Inflation has to come first, because every following step looks views up with
        // findViewById.
        View.inflate(context, R.layout.slot_machine_guide_layout, this)
        setupRecyclerView(viewModel)
        observeViewModel(viewModel, lifecycleOwner)
        // A Channel passed in the launching activity's intent becomes the pending channel;
        // onResourceLoaded scrolls to it once the data arrives.
        if (context is Activity && context.intent != null && context.intent.hasExtra("channel")) {
            val channel = (context.intent.extras?.get("channel") as Channel)
            viewModel.pendingChannel = channel
        }
        // Without this registration, onDestroy would never run.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Saves the filter view's state into the view model, so a newly built filter view can
        // restore it.
        filterView?.onSaveInstanceState(viewModel.filterState)
        // Completing the subject ends the subscription made in subscribeToScrollSubject.
        scrollTimestampSubject.onComplete()
        findViewById<RecyclerView>(R.id.recycler_view).adapter = null
    }

    fun selectFilter(selectedFilter: DayFilter) {
        filterPresenter?.selectFilter(selectedFilter)
    }

    private fun observeViewModel(viewModel: SlotMachineViewModel, lifecycleOwner: LifecycleOwner) {
        with(viewModel) {
            attachDataProvider(dataProvider)
            // The lateinit field is set here, before loadChannels, so the observers can read it.
            this@SlotMachineGuideView.viewModel = this
            channels.observe(lifecycleOwner, Observer {
                updateState(it)
            })
            // 0: no day change, 1: next day, -1: previous day, 2: both days
            dayDirection.observe(lifecycleOwner, Observer { dayDirection ->
                when (dayDirection) {
                    0 -> {
                        updateButtonVisibility(findViewById<LinearLayout>(R.id.next_day_container), false)
                        updateButtonVisibility(findViewById<LinearLayout>(R.id.previous_day_container), false)
                    }
                    1 -> {
                        filterPresenter?.apply {
                            // The day check uses the date of the current scroll timestamp; if the
                            // presenter reports no next day, both buttons stay as they were.
                            if (this.hasNextDay(LocalDate(viewModel.scrollModel.timestamp))) {
                                updateButtonVisibility(findViewById<LinearLayout>(R.id.next_day_container), true)
                                updateButtonVisibility(findViewById<LinearLayout>(R.id.previous_day_container), false)
                            }
                        }
                    }
                    -1 -> {
                        filterPresenter?.apply {
                            if (this.hasPreviousDay(LocalDate(viewModel.scrollModel.timestamp))) {
                                updateButtonVisibility(findViewById<LinearLayout>(R.id.previous_day_container), true)
                                updateButtonVisibility(findViewById<LinearLayout>(R.id.next_day_container), false)
                            }
                        }
                    }
                    // Both buttons are shown only when both adjacent days exist; otherwise the
                    // buttons are left unchanged.
                    2 -> {
                        filterPresenter?.apply {
                            if (this.hasNextDay(LocalDate(viewModel.scrollModel.timestamp)) && this.hasPreviousDay(LocalDate(viewModel.scrollModel.timestamp))) {
                                updateButtonVisibility(findViewById<LinearLayout>(R.id.next_day_container), true)
                                updateButtonVisibility(findViewById<LinearLayout>(R.id.previous_day_container), true)
                            }
                        }
                    }
                    else -> {
                    }
                }
            })
            refreshEvent.observe(lifecycleOwner, Observer {
                adapter?.notifyDataSetChanged()
            })
            // Called after all observers are registered, so the first emitted state reaches
            // updateState.
            loadChannels()
            // Sets the initial label from the scroll model before any scroll event arrives.
            findViewById<TextView>(R.id.scroll_timestamp_text).text = formatTimestamp(scrollModel)
        }
    }

    /**
     * Here visible = true means show. The method returns early when the view is already in the
     * requested state, or when this same view is mid-animation. A detached view cannot animate, so
     * its visibility is set directly.
     */
    private fun updateButtonVisibility(view: View, visible: Boolean) {
        if ((view.visibility == View.VISIBLE && visible) || (view.visibility == View.INVISIBLE && !visible))
            return

        // Only the view whose id is stored is blocked; a call for the other button passes through.
        if (isButtonAnimationInProgress.first && isButtonAnimationInProgress.second == view.id)
            return

        if (ViewCompat.isAttachedToWindow(view)) {
            animateButton(view, visible)
        } else {
            view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun animateButton(button: View, show: Boolean) {
        isButtonAnimationInProgress = Pair(true, button.id)
        // The callback clears the in-progress flag for this button's id.
        UView.scaleAnimation(button, show) {
            isButtonAnimationInProgress = Pair(false, button.id)
        }
    }

    private fun setupRecyclerView(viewModel: SlotMachineViewModel) {
        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        with(findViewById<RecyclerView>(R.id.recycler_view)) {
            this.layoutManager = layoutManager
            addItemDecoration(SpaceItemDecoration(this.context.resources.getDimensionPixelSize(R.dimen.spaceDouble), AdapterType.HORIZONTAL, 0, 0))
            isNestedScrollingEnabled = false


            // This listener never intercepts touches; it only stops a fling that is still running.
            addOnItemTouchListener(NoOpTouchListener())
        }
        findViewById<RecyclerView>(R.id.recycler_view)
                .apply {
                    this.layoutManager = layoutManager
                    isNestedScrollingEnabled = false
                }
        createAdapter(viewModel)
        subscribeToScrollSubject()
    }

    private fun createAdapter(viewModel: SlotMachineViewModel) {
        // The adapter receives the shared subject and the view model's scroll model, so both sides
        // read and write the same timestamp state.
        adapter = SlotMachineAdapter(scrollTimestampSubject, viewModel.programsSource, viewModel.scrollModel)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    /**
     * Events are delivered on whatever thread the adapter emits them from; errors are only printed
     * and completion does nothing.
     */
    private fun subscribeToScrollSubject() {
        scrollTimestampSubject.subscribeBy(onError = {
            it.printStackTrace()
        }, onComplete = {
        }, onNext = {
            handleScrollModel(it)
        })
    }

    private fun handleScrollModel(scrollEvent: ScrollEvent) {
        when (scrollEvent) {
            is ScrollEvent.ProgramsLoadedEvent, is ScrollEvent.ChannelScrollEvent -> {
                // Both event kinds carry a timestamp that moves the label; position events go to
                // the view model.
                val newText = formatTimestamp(scrollEvent)
                val timestampTextView = findViewById<TextView>(R.id.scroll_timestamp_text)
                if (timestampTextView.text != newText) {
                    findViewById<TextView>(R.id.scroll_timestamp_text).text = newText
                }
                val oldDate = LocalDate(viewModel.scrollModel.timestamp)
                val newDate = LocalDate(scrollEvent.timestamp)
                val daysBetween = Days.daysBetween(oldDate, newDate)
                if (daysBetween.days != 0) {
                    findViewById<TextView>(R.id.scroll_timestamp_text).requestLayout()
                }
                viewModel.scrollModel.timestamp = scrollEvent.timestamp
            }
            is ScrollEvent.ScrollPositionEvent -> {
                viewModel.onScrollPosition(scrollEvent)
            }
        }
    }

    private fun createSubject(): PublishSubject<ScrollEvent> {
        return PublishSubject.create<ScrollEvent>()
    }

    fun loadPreviousDay() {
        viewModel.loadPreviousDay()
    }

    fun loadNextDay() {
        viewModel.loadNextDay()
    }

    fun loadNow() {
        viewModel.loadNow()
    }

    fun loadCurrentDay() {
        viewModel.loadCurrentDay()
    }

    private fun updateState(resource: Resource<List<Channel>>?) {
        // A null resource or a null state ends the method; states not handled below are ignored.
        resource?.state ?: return
        when (resource.state!!) {
            ViewState.LOADING -> {
                findViewById<ContentLoadingProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            }
            ViewState.POPULATED -> {
                findViewById<ContentLoadingProgressBar>(R.id.progress_bar).visibility = View.GONE
                findViewById<TextView>(R.id.state_text_view).visibility = View.GONE
                // The view model is bound to the adapter before the list is submitted in
                // onResourceLoaded.
                adapter?.bindViewModel(viewModel)
                scrollToTopIfDayMatches()
                onResourceLoaded(resource)
            }
            ViewState.EMPTY -> {
                // Clears the adapter list so channels from the previous day are not shown under
                // the empty message.
                adapter?.submitList(emptyList())
                findViewById<ContentLoadingProgressBar>(R.id.progress_bar).visibility = View.GONE
                findViewById<TextView>(R.id.state_text_view).visibility = View.VISIBLE
                with(findViewById<TextView>(R.id.state_text_view)) {
                    text = context.getString(R.string.empty_view_all_list, context.getString(R.string.tab_tv_guide_name))
                }
            }
            else -> {
            }
        }
    }

    private fun scrollToTopIfDayMatches() {
        // Takes the first filter of type DAYS_DATE. The list goes back to position 0 only when the
        // adapter shows that day and no pending channel is waiting, because onResourceLoaded
        // scrolls to that channel instead.
        val nowOnTv = viewModel.filters.firstOrNull { it.type == DayFilter.Type.DAYS_DATE }
        if (nowOnTv != null && adapter?.dayTimestamp == nowOnTv.timestamp) {
            if (viewModel.pendingChannel == null) {
                val animationDelay = 300L
                // The scroll runs 300 ms later rather than at once.
                postDelayed({
                    findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
                }, animationDelay)
            }
        }
    }

    private fun onResourceLoaded(resource: Resource<List<Channel>>) {
        with(viewModel) {
            filterPresenter?.let { presenter ->
                presenter.filters.firstOrNull() { it.isSelected }?.let {
                    dayFilter = it
                }
            }
            adapter?.submitList(resource.data)
            dayFilter?.let { dayFilter ->
                setDayButtons(dayFilter.timestamp)
                // True only when the shown day changes. A plain day change resets the scroll
                // timestamp to -1, while a jump from the now-on-TV button keeps the timestamp it
                // just emitted.
                if (adapter == null || adapter!!.dayTimestamp != dayFilter.timestamp) {
                    if (nowOnTvDayChange) {
                        nowOnTvDayChange = false
                    } else {
                        scrollModel.timestamp = -1L
                    }
                    // The date comes from the day filter, because the scroll timestamp may now be
                    // -1.
                    findViewById<TextView>(R.id.scroll_timestamp_text).text = formatTimestamp(scrollModel, LocalDate(dayFilter.timestamp))
                    findViewById<TextView>(R.id.scroll_timestamp_text).requestLayout()
                    // Recording the new day here means a later reload of the same day skips this
                    // block.
                    adapter?.dayTimestamp = dayFilter.timestamp
                    adapter?.notifyDataSetChanged()
                }
            }
            // The pending channel is cleared inside the delayed block, so it is used for a single
            // scroll only.
            pendingChannel?.let { channel ->
                val animationDelay = 300L
                postDelayed({
                    // Null data gives position 0.
                    val index = resource.data?.indexOf(channel) ?: 0
                    findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(index)
                    pendingChannel = null
                }, animationDelay)
            }
        }
    }

    /**
     * The previous and next labels come from UIHelper. Each container is hidden when the presenter
     * is missing or reports no such day; making a container visible again is left to the
     * day-direction observer.
     */
    private fun setDayButtons(time: Long) {
        val filterDate = LocalDate(time)
        val previous = filterDate.minusDays(1)
        val next = filterDate.plusDays(1)
        with(findViewById<TextView>(R.id.previous_day_text)) {
            text = UIHelper.getDateNameString(this@SlotMachineGuideView.context, previous, null).capitalize()
        }
        findViewById<TextView>(R.id.next_day_text)
                .text = UIHelper.getDateNameString(context, next, null).capitalize()
        if (filterPresenter?.hasNextDay(filterDate) != true) {
            findViewById<LinearLayout>(R.id.next_day_container).visibility = View.INVISIBLE
        }
        if (filterPresenter?.hasPreviousDay(filterDate) != true) {
            findViewById<LinearLayout>(R.id.previous_day_container).visibility = View.INVISIBLE
        }
        // Each call replaces the click listeners, so the clicks use the dates computed from the
        // latest filter.
        findViewById<LinearLayout>(R.id.previous_day_container).setOnClickListener {
            setFilterDate(previous)
        }
        findViewById<LinearLayout>(R.id.next_day_container).setOnClickListener {
            setFilterDate(next)
        }
    }

    private fun isDayFilterSelected(): Boolean {
        // Compares by equality with the cached dayFilter; when no presenter exists and dayFilter
        // is null, null equals null and this returns true.
        return (filterPresenter?.filters?.firstOrNull { it.isSelected } == dayFilter)
    }

    private fun setFilterDate(localDate: LocalDate) {
        filterPresenter?.apply {
            // Joda's toDate gives midnight of that date in the default time zone, so the presenter
            // receives that day's start in epoch milliseconds.
            this.selectDay(localDate.toDate().time)
        }
    }

    @SuppressLint("InflateParams")
    fun attachFilterView(coordinatorLayout: CoordinatorLayout, contentLayout: ViewGroup): FilterView? {
        // Inflated with no parent, so it has no layout params until addView below gives it the
        // coordinator's default ones; setupNowOnTvFab depends on that.
        val nowTvFab = View.inflate(context, R.layout.now_on_tv_fab_layout, null)
        coordinatorLayout.addView(nowTvFab)
        // Forwards each new filter list, together with whether the cached day filter is still the
        // selected one.
        val filtersCallback = ResultListener<MutableList<DayFilter>> {
            viewModel.onFiltersChanged(it, isDayFilterSelected())
        }
        filterPresenter = FilterPresenter(dataProvider, filtersCallback, viewModel.filterState, GuideOptions(dataProvider, true, true))
        filterPresenter!!.filtersLiveData.observe(lifecycleOwner, Observer {
            // The components are built and posted from here each time the filter list changes.
            postDayFilterComponents(it)
        })
        filterView = FilterViewImpl(context, coordinatorLayout, filterPresenter!!, viewModel.filterState, contentLayout)
        filterView!!.setEventPageName("filter_guide")
        coordinatorLayout.findViewById<TopComponentToolbar>(R.id.top_component_toolbar)?.apply {
            this.showActionIcon()
            this.setFilterIconClickListener(View.OnClickListener {
                filterView?.open()
            })
        }
        setupNowOnTvFab(nowTvFab)
        return filterView
    }

    private fun postDayFilterComponents(filters: MutableList<DayFilter>?) {
        val components = viewModel.createDayFilterComponents(filters, context)
        // postValue can be called from any thread; if several values are posted before the main
        // thread runs, observers see only the last one.
        dayFilterComponents.postValue(components)
    }

    fun addBottomSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback) {
        filterView?.addBottomSheetCallback(callback)
    }

    /**
     * Reports false when no filter view exists.
     */
    fun isFilterExpanded() = filterView?.isExpanded ?: false

    /**
     * The casts work only because addView has already attached coordinator layout params.
     */
    private fun setupNowOnTvFab(nowTvFab: View) {
        (nowTvFab.layoutParams as CoordinatorLayout.LayoutParams).gravity = Gravity.BOTTOM
        (nowTvFab.layoutParams as CoordinatorLayout.LayoutParams).bottomMargin = nowTvFab.resources
                .getDimensionPixelSize(R.dimen.now_on_tv_fab_margin)
        nowTvFab.findViewById<FloatingActionButton>(R.id.now_on_tv_fab).setOnClickListener {
            // The tap is ignored until the presenter reports that it is ready.
            if (filterPresenter?.isReady == true) {
                val now = DateTimeUtils.currentCalendar().timeInMillis
                // Example: a scroll timestamp on yesterday's date gives daysBetween -1, so the
                // flag is set and the reload that follows keeps the timestamp instead of resetting
                // it.
                val daysBetween = Days.daysBetween(LocalDate(viewModel.scrollModel.timestamp), LocalDate(now))
                if (daysBetween.days != 0) {
                    nowOnTvDayChange = true
                }
                filterPresenter?.selectDay(now)
                // The day is selected before the event is emitted, and the subject's subscriber
                // stores the current time in the scroll model.
                scrollTimestampSubject.onNext(ScrollEvent.ProgramsLoadedEvent(System.currentTimeMillis()))
                updateButtonVisibility(findViewById<LinearLayout>(R.id.next_day_container), false)
                updateButtonVisibility(findViewById<LinearLayout>(R.id.previous_day_container), false)
            }
        }
    }

    /**
     * Attached to the guide's RecyclerView in setupRecyclerView.
     */
    class NoOpTouchListener internal constructor() : RecyclerView.OnItemTouchListener {

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if (e.action == MotionEvent.ACTION_DOWN) {
                if (rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                    //Cancel all remaining velocity
                    rv.stopScroll()
                }
            }
            // Returning false lets the RecyclerView and its children handle the gesture as usual.
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            // no-op!
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            // no-op!
        }
    }

    /**
     * Builds the formatted date, a line break, then the event label. A non-null localDate replaces
     * the date taken from the event's timestamp, which is needed when that timestamp is -1.
     */
    private fun formatTimestamp(scrollEvent: ScrollEvent, localDate: LocalDate? = null): String {
        val time = scrollEvent.label
        val date = localDate ?: LocalDate(scrollEvent.timestamp)
        return "${UIHelper.getFormattedDate(context, date, DateTimeUtils.DATE_FORMAT, false)}\n$time"
    }
}
