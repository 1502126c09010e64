/*
 * A FrameLayout that stacks a RecyclerView, an empty-list text and a centred progress bar, with
 * later children drawn on top. setInProgress switches between the progress bar and, once searching
 * is done, the empty text.
 */
package app.norvator.tv.norvator.field_search

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.vod.VodQuery
import nl.wellaria.tnd.R

/**
 * The field search's list of titles, with a progress indicator while searching and a text when
 * nothing was found.
 */
class FieldSearchView(context: Context) : FrameLayout(context) {

    val recycler = RecyclerView(context)
    private val progress = ProgressBar(context)
    private val emptyText = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(context.getColor(R.color.titleColor))
    }

    /** The query whose results are shown. */
    var query: VodQuery? = null

    init {
        addView(recycler, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(emptyText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added last, so the spinner draws above both the list and the text.
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Starts in the searching state: spinner shown, empty text hidden.
        setInProgress(true)
    }

    fun setInProgress(inProgress: Boolean) {
        progress.visibility = if (inProgress) View.VISIBLE else View.GONE
        // Emptiness is checked only at this moment, with no adapter counting as zero items; set
        // the adapter's data before calling this with false.
        val empty = !inProgress && (recycler.adapter?.itemCount ?: 0) == 0
        emptyText.visibility = if (empty) View.VISIBLE else View.GONE
    }

    fun setTextOnEmptyList(text: String) {
        emptyText.text = text
    }
}
