/*
 * Shows one channel's programs as a vertical, centre-snapping list that scrolls in step with the
 * other channel columns of the guide. The columns share one ScrollEvent subject: a column the user
 * drags publishes the timestamp under its centre line, and the other columns scroll to that
 * timestamp. A presenter loads programs and calls back through showPrograms, showEmpty and the
 * progress methods. bind must run before scrolling or loading does anything useful, and the
 * lifecycle observer it registers is removed again on detach.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.getActivityOptions
import app.norvator.tv.norvator.common.ui.CenterItemLayoutManager
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.playback.getPlaybackIntent
import app.norvator.tv.norvator.tvguide.slotMachineGuide.ScrollEvent
import app.norvator.tv.norvator.tvguide.slotMachineGuide.ScrollEvent.ChannelScrollEvent
import app.norvator.tv.norvator.tvguide.slotMachineGuide.ScrollEvent.ProgramsLoadedEvent
import app.norvator.tv.norvator.tvguide.slotMachineGuide.ScrollEvent.ScrollPositionEvent
import app.norvator.tv.norvator.tvguide.slotMachineGuide.SlotMachineViewModel

import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.Subject

import kotlinx.android.synthetic.main.slot_machine_guide_programs_item_view.view.*

import nl.wellaria.tnd.R

/**
 * View for a Channel Program List in Guide
 */
internal class SlotMachineGuideProgramsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ProgramsView, LifecycleObserver {

    /**
     * Starts at -2 so that it never equals the initial scrollingChannelNumber of -1, which keeps
     * onScrolled from publishing anything before bind and a touch.
     */
    private var channelNumber: Int = -2
    /**
     * Number of the channel whose column the user is driving; this column publishes its own
     * scrolls only while it equals channelNumber.
     */
    private var scrollingChannelNumber: Int = -1
    /**
     * Shared with the other columns; this view both publishes to it and subscribes to it in bind.
     */
    private var scrollTimeStampSubject: Subject<ScrollEvent>? = null
    private var scrollTimeStampDisposable: Disposable? = null
    private lateinit var presenter: SlotMachinePresenter
    private var channel: Channel? = null
    /**
     * Half the list height, the y of the centre line read in onScrolled; it stays 0 until the
     * posted layout callback runs.
     */
    private var centerPositionHeight: Int = 0
    /**
     * Captured when the presenter subscribes to the Maybe built in init; it is completed on
     * detach.
     */
    private var onDetach: MaybeEmitter<Boolean>? = null
    /**
     * Last timestamp shown at the centre line, kept so that reloads and adapter callbacks can
     * return to it.
     */
    private var viewTimestamp: Long = 0L
    private lateinit var adapter: ProgramsAdapter
    private var selectedDate: Long = 0L
    private var viewModel: SlotMachineViewModel? = null

    init {
        View.inflate(context, layoutResId, this)
        setupRecyclerView()
        setupAdapter()

        // The presenter gets a Maybe whose emitter is stored in onDetach, which lets detaching
        // signal the presenter.
        presenter = SlotMachinePresenter(
            this,
            ExApplication.dataProvider,
            Maybe.create<Boolean> { emitter -> onDetach = emitter }
        )
    }

    private fun setupRecyclerView() {
        val layoutManager = CenterItemLayoutManager(context, RecyclerView.VERTICAL)
        val recyclerView = vertical_recycler_view.apply {
            this.layoutManager = layoutManager
        }
        // Posted because the height is still 0 until layout; the padding of half the height lets
        // the first and last items reach the centre line.
        recyclerView.post {
            centerPositionHeight = vertical_recycler_view.height / 2
            layoutManager.verticalPadding = vertical_recycler_view.height / 2
        }
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, motionEvent: MotionEvent): Boolean {
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    // A touch-down marks this column as the one the user drives, so the onScrolled
                    // that follows publishes its timestamp.
                    scrollingChannelNumber = channelNumber
                    // A touch during a fling stops it, so the finger takes over at once.
                    if (rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                        rv.stopScroll()
                    }
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

        })
        // On each move the last call wins: the parent may not intercept while the finger is over a
        // program, and may intercept over empty space.
        vertical_recycler_view.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                val view = v as RecyclerView
                if (view.findChildViewUnder(event.x, event.y) != null) {
                    view.parent.requestDisallowInterceptTouchEvent(true)
                } else {
                    view.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }
        vertical_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only scroll the slot if there is an user scroll, not programmatically
                if (scrollingChannelNumber == channelNumber) {
                    recyclerView.findChildViewUnder(
                        recyclerView.left.toFloat(),
                        centerPositionHeight.toFloat()
                    )?.let {
                        val adapterPosition = recyclerView.getChildAdapterPosition(it)
                        // The adapter turns the item under the centre line and its y offset into a
                        // timestamp; the result is also stored in viewTimestamp for later reloads.
                        val timestamp = adapter.timestampAt(adapterPosition, it.y.toInt(), centerPositionHeight)
                        viewTimestamp = timestamp
                        scrollTimeStampSubject?.onNext(ChannelScrollEvent(timestamp, channelNumber))
                        notifyScrollPosition(adapterPosition, timestamp)
                    }
                }

            }
        })
    }

    /**
     * Re-applies the centre padding only when the height has changed since it was last set, for
     * example after new programs are shown.
     */
    private fun updateCenterPosition() {
        (vertical_recycler_view.layoutManager as CenterItemLayoutManager).let { layoutManager ->
            if (layoutManager.verticalPadding != vertical_recycler_view.height / 2) {
                vertical_recycler_view.post {
                    centerPositionHeight = vertical_recycler_view.height / 2
                    layoutManager.verticalPadding = vertical_recycler_view.height / 2
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Completes the Maybe handed to the presenter and stops lifecycle callbacks for this view.
        onDetach?.onSuccess(true)
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Reloads only a column that already showed programs, asking for the last centred
        // timestamp so that the position is kept.
        if (adapter.itemCount != 0) {
            channel?.let { presenter.loadPrograms(it, selectedDate, viewTimestamp) }
            adapter.refresh()
        }
    }

    private fun setupAdapter() {
        // The adapter calls this back; it moves the list back to viewTimestamp with goBack set to
        // true.
        adapter = ProgramsAdapter(context){
            scrollToTimestamp(viewTimestamp, true)
        }
        vertical_recycler_view.adapter = adapter
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    fun disposeScrollTimestamp() {
        scrollTimeStampDisposable?.dispose()
    }

    override fun hideEmpty() {
        empty_view.visibility = View.GONE
        play_channel_button.visibility = View.GONE
        // Dropping the listener releases the reference to the previously bound channel.
        play_channel_button.setOnClickListener(null)
    }

    fun bind(
        channel: Channel,
        selectedDate: Long,
        scrollTimeStampSubject: Subject<ScrollEvent>,
        viewTimestamp: Long,
        viewModel: SlotMachineViewModel?
    ) {
        // Reset so that a recycled view does not keep publishing with the previous channel's touch
        // state.
        scrollingChannelNumber = -1
        channelNumber = channel.number
        this.channel = channel
        this.scrollTimeStampSubject = scrollTimeStampSubject
        channelNumber = channel.number
        this.viewTimestamp = viewTimestamp
        this.selectedDate = selectedDate
        this.viewModel = viewModel
        // Clears the previous channel's programs at once, so stale items are not shown and
        // handleScrollEvent ignores events until the new list arrives.
        adapter.submitList(null)
        presenter.loadPrograms(channel, selectedDate, viewTimestamp)
        scrollTimeStampDisposable = scrollTimeStampSubject.subscribe(
            { event: ScrollEvent -> handleScrollEvent(event) },
            { throwable: Throwable -> throwable.printStackTrace() }
        )
        (context as? LifecycleOwner)?.lifecycle?.addObserver(this)
    }

    private fun handleScrollEvent(scrollEvent: ScrollEvent) {
        // Only loaded and channel-scroll events move the list; ScrollPositionEvent, which this
        // view publishes itself, is ignored here.
        if (scrollEvent !is ProgramsLoadedEvent && scrollEvent !is ChannelScrollEvent) {
            return
        }

        if (adapter.itemCount == 0) {
            return
        }

        if (scrollEvent is ProgramsLoadedEvent) {
            // Stops any scroll still running before jumping to the loaded timestamp.
            vertical_recycler_view.stopScroll()
        }
        if (scrollEvent is ChannelScrollEvent) {
            // The sender becomes the driving column; if it is this one, its own event is dropped
            // because the list is already there.
            scrollingChannelNumber = scrollEvent.channelNumber()
            if (scrollingChannelNumber == this.channelNumber) {
                return
            }
        }

        viewTimestamp = scrollEvent.timestamp()
        scrollToTimestamp(viewTimestamp, false)
    }

    /**
     * Scrolls the list to the given timestamp
     */
    private fun scrollToTimestamp(timestamp: Long, goBack: Boolean) {
        // A return of -1 means no program covers the timestamp, so the nearest program is used
        // with that item's own offset.
        var currentPosition = adapter.positionForTimestamp(timestamp)
        val offset: Int
        if (currentPosition == -1) {
            currentPosition = adapter.nearestPositionForTimestamp(timestamp)
            offset = adapter.offsetForPosition(currentPosition)

        } else {
            offset = adapter.offsetForTimestamp(timestamp, goBack)
        }
        val layoutManager = vertical_recycler_view.layoutManager as LinearLayoutManager
        // Posted so that the jump runs after the adapter's pending changes are laid out.
        post {
            layoutManager.scrollToPositionWithOffset(currentPosition, offset)
        }
    }

    /**
     * Notifies the guide of the scrolled timestamp and whether the first or last program is reached
     * @param position Adapter position of the program under the center of the list
     */
    private fun notifyScrollPosition(position: Int, timestamp: Long) {
        // Example: with 10 items, position 0 sends (true, false), 9 sends (false, true) and 4
        // sends (false, false); an empty list or no position sends both true. With one item,
        // position 0 sends (true, false) because that check comes first.
        if (adapter.itemCount == 0 || position == RecyclerView.NO_POSITION) {
            scrollTimeStampSubject?.onNext(ScrollPositionEvent(timestamp, true, true))
        } else if (position == 0) {
            scrollTimeStampSubject?.onNext(ScrollPositionEvent(timestamp, true, false))
        } else if (position == adapter.itemCount - 1) {
            scrollTimeStampSubject?.onNext(ScrollPositionEvent(timestamp, false, true))
        } else {
            scrollTimeStampSubject?.onNext(ScrollPositionEvent(timestamp, false, false))
        }
    }

    override fun showPrograms(programs: List<Program>, time: Long, channel: Channel) {
        // The view model is passed to the adapter before the programs so the new items are bound
        // with it.
        adapter.setViewModel(viewModel)
        adapter.submitPrograms(programs, channel)
        updateCenterPosition()
        // A time of 0 or less asks for no scroll, and the list stays where the layout puts it.
        if (time > 0L) {
            handleScrollEvent(ProgramsLoadedEvent(time))
        }
    }

    override fun showEmpty() {
        empty_view.visibility = View.VISIBLE
        val channel = this.channel
        // The play button appears only for a channel the user may play and that has a stream;
        // otherwise only the empty view is shown.
        if (channel != null && channel.canUserPlayIt && channel.hasStream) {
            play_channel_button.visibility = View.VISIBLE
            play_channel_button.setOnClickListener {
                val activityOptions =
                    (context as? Activity)?.getActivityOptions()
                context.startActivity(context.getPlaybackIntent(channel), activityOptions)
            }
        }
    }

    companion object {
        /**
         * Used in init to inflate this view's own layout.
         */
        val layoutResId get() = R.layout.slot_machine_guide_programs_item_view
    }
}
