/*
 * Lays out one channel's programmes as a vertical list in which each row's height is its duration
 * at a fixed pixels-per-minute rate, and converts between scroll pixels and timestamps for the
 * guide. The owner pushes data through submitPrograms or submitList, and both rebind every row.
 * timestampAt, positionForTimestamp and offsetForTimestamp go from a scroll position to a time and
 * back with the same pxPerMinute the rows were sized with, so the two directions agree. A row is
 * marked activated when the device clock falls inside its programme.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.tvguide.slotMachineGuide.SlotMachineViewModel
import nl.wellaria.tnd.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * A channel's programmes one under the other, each as tall as it is long, so that a pixel offset
 * in the column is a time. [onRefreshed] runs after [refresh] to scroll back to the shown time.
 */
internal class ProgramsAdapter(context: Context, private val onRefreshed: () -> Unit) :
    RecyclerView.Adapter<ProgramsAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * Scaled by screen density, so 2 dp per minute: a 30-minute programme at density 1.5 is 30 × 3
     * = 90 px tall.
     */
    private val pxPerMinute = context.resources.displayMetrics.density * PX_PER_MINUTE_DP
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private var programs: List<Program> = emptyList()
    private var channel: Channel? = null
    private var viewModel: SlotMachineViewModel? = null

    fun submitList(programs: List<Program>?) {
        // A null list shows as empty, and channel keeps whatever the last submitPrograms set.
        this.programs = programs.orEmpty()
        notifyDataSetChanged()
    }

    fun submitPrograms(programs: List<Program>, channel: Channel) {
        this.channel = channel
        submitList(programs)
    }

    fun setViewModel(viewModel: SlotMachineViewModel?) {
        this.viewModel = viewModel
    }

    fun refresh() {
        notifyDataSetChanged()
        // onRefreshed runs right after notifyDataSetChanged, which only requests a rebind, so the
        // rows are redrawn on the next layout pass.
        onRefreshed()
    }

    override fun getItemCount() = programs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        setTextColor(context.getColor(R.color.titleColor))
        setBackgroundResource(R.drawable.guide_program_background)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val program = programs[position]
        holder.text.text = "${timeFormat.format(Date(program.startTime))} ${program.title}"
        holder.text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightOf(program))
        val now = System.currentTimeMillis()
        // The end is exclusive, so at a boundary only the new programme is activated; the clock is
        // read at bind time, so the mark only moves when the row is rebound, for example by
        // refresh.
        holder.text.isActivated = now >= program.startTime && now < program.endTime
    }

    private fun heightOf(program: Program): Int = minutes(program.endTime - program.startTime)

    /**
     * Whole minutes are taken first, so integer division drops leftover seconds: 90 s at 3 px per
     * minute gives 1 × 3 = 3 px, not 4.5.
     */
    private fun minutes(millis: Long): Int = (millis / MILLIS_PER_MINUTE * pxPerMinute).toInt()

    /** The time at [centre] px when the programme at [position] starts at [top] px. */
    fun timestampAt(position: Int, top: Int, centre: Int): Long {
        // A position outside the list gives 0 rather than a time.
        val program = programs.getOrNull(position) ?: return 0L
        // Pixels below the row's top are turned back into millis: at 3 px per minute, centre 150
        // and top 60 give 90 / 3 = 30 min. The clamp keeps the result inside the programme when
        // centre lies above or below the row.
        val into = ((centre - top) / pxPerMinute * MILLIS_PER_MINUTE).toLong()
        return program.startTime + into.coerceIn(0L, program.endTime - program.startTime)
    }

    /** The programme on at [timestamp], or -1. */
    fun positionForTimestamp(timestamp: Long): Int = programs.indexOfFirst { timestamp >= it.startTime && timestamp < it.endTime }

    fun nearestPositionForTimestamp(timestamp: Long): Int =
        programs.indices.minByOrNull { minOf(abs(programs[it].startTime - timestamp), abs(programs[it].endTime - timestamp)) } ?: 0

    fun offsetForPosition(@Suppress("UNUSED_PARAMETER") position: Int): Int = 0

    /** The offset that puts [timestamp] of its programme at the column's top; [goBack] keeps a minute above it. */
    fun offsetForTimestamp(timestamp: Long, goBack: Boolean): Int {
        val program = programs.getOrNull(positionForTimestamp(timestamp)) ?: return 0
        // With goBack, the shown time moves a minute earlier but never before the programme's
        // start, so a timestamp 30 s into a programme gives offset 0.
        val shown = if (goBack) maxOf(program.startTime, timestamp - MILLIS_PER_MINUTE) else timestamp
        // Negative, because the row's top has to sit that many pixels above the column's top.
        return -minutes(shown - program.startTime)
    }

    private companion object {
        const val PX_PER_MINUTE_DP = 2f
        const val MILLIS_PER_MINUTE = 60_000L
    }
}
