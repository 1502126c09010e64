/*
 * Binds a fixed list of VOD titles to plain text cells in a GridAdapter grid. Each bound cell
 * passes its click, with its context and its title, to the MovieClickListener.
 */
package app.norvator.tv.norvator.vod

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.common.ui.GridAdapter
import app.norvator.tv.norvator.ds.models.listeners.MovieClickListener
import app.norvator.tv.norvator.model.vod.Vod
import nl.wellaria.tnd.R

/** A grid of titles; a tap hands the title to [listener]. */
class VodGridAdapter(private val vods: List<Vod>, private val listener: MovieClickListener) :
    GridAdapter() {

    class Holder(val title: TextView) : RecyclerView.ViewHolder(title)

    override fun getItemCount() = vods.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = Holder(TextView(parent.context).apply {
        // Each side gets half of the double spacing, so two neighbouring cells together leave one
        // double space between their texts.
        val space = resources.getDimensionPixelSize(R.dimen.spaceDouble) / 2
        setPadding(space, space, space, space)
        setTextColor(context.getColor(R.color.titleColor))
    })

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vod = vods[position]
        // The cast holds because onCreateViewHolder only creates Holder.
        val title = (holder as Holder).title
        title.text = vod.title
        // Each bind replaces the listener, so a recycled cell always reports the title it now
        // shows.
        title.setOnClickListener { listener.onMovieClicked(it.context, vod) }
    }
}
