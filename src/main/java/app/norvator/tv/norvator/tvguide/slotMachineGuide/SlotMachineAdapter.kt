/*
 * Builds each channel column in code: a title TextView over a SlotMachineGuideProgramsItemView,
 * sized by guideColumnWidth. Every bind hands the programs view the channel, the shown day, the
 * shared scrollSubject and the current time from scrollModel, so a newly bound column opens at the
 * time the others show. submitList replaces the whole list and redraws everything. dayTimestamp
 * and the view model must be set before the binds they should affect.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem.SlotMachineGuideProgramsItemView
import io.reactivex.subjects.PublishSubject
import nl.wellaria.tnd.R
import org.joda.time.LocalDate

/**
 * The guide's channels side by side: each column is the channel's name over its programmes of
 * [dayTimestamp]'s day, all scrolled to the same time through [scrollSubject].
 */
internal class SlotMachineAdapter(
    private val scrollSubject: PublishSubject<ScrollEvent>,
    @Suppress("UNUSED_PARAMETER") programsSource: () -> DataProvider,
    private val scrollModel: ScrollEvent
) : RecyclerView.Adapter<SlotMachineAdapter.Holder>() {

    /**
     * The column is the item view, and the name and programs views are kept so binds need no
     * lookups.
     */
    class Holder(val column: LinearLayout, val name: TextView, val programs: SlotMachineGuideProgramsItemView) : RecyclerView.ViewHolder(column)

    private var channels: List<Channel> = emptyList()
    /**
     * Null until bindViewModel runs, so binds before then pass null to the programs view.
     */
    private var viewModel: SlotMachineViewModel? = null

    /** Local midnight of the day shown. */
    var dayTimestamp: Long = LocalDate.now().toDate().time

    fun bindViewModel(viewModel: SlotMachineViewModel) {
        this.viewModel = viewModel
    }

    fun submitList(channels: List<Channel>?) {
        // A null list empties the guide.
        this.channels = channels.orEmpty()
        // No diff is computed, so every column rebinds.
        notifyDataSetChanged()
    }

    override fun getItemCount() = channels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val context = parent.context
        val name = TextView(context).apply { setTextColor(context.getColor(R.color.titleColor)) }
        val programs = SlotMachineGuideProgramsItemView(context)
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The width is fixed by the guideColumnWidth dimension, and the height fills the
            // guide.
            layoutParams = RecyclerView.LayoutParams(resources.getDimensionPixelSize(R.dimen.guideColumnWidth), ViewGroup.LayoutParams.MATCH_PARENT)
            addView(name)
            addView(programs, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        return Holder(column, name, programs)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val channel = channels[position]
        // For example, number 3 with title "News" gives "3 News".
        holder.name.text = "${channel.number} ${channel.title}"
        // Called before every bind as well as on recycle, so a holder rebound without being
        // recycled still drops what its previous bind set up.
        holder.programs.disposeScrollTimestamp()
        // scrollModel.timestamp is read at bind time, so columns bound later start at the latest
        // shared time.
        holder.programs.bind(channel, dayTimestamp, scrollSubject, scrollModel.timestamp, viewModel)
    }

    override fun onViewRecycled(holder: Holder) {
        // Releases the programs view's scroll binding when the column leaves the screen.
        holder.programs.disposeScrollTimestamp()
    }
}
