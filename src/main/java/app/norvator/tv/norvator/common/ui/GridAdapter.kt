/*
 * Keeps the attached RecyclerView so that setting gridLayout swaps in a new GridLayoutManager with
 * that style's column count.
 */
package app.norvator.tv.norvator.common.ui

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.lists.adapters.GridStyle

/**
 * A list shown as a grid whose columns follow [gridLayout], set before or after it is attached.
 */
abstract class GridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var recyclerView: RecyclerView? = null

    var gridLayout: GridStyle = GridStyle.PORTRAIT_GRID
        set(value) {
            field = value
            // Before attachment this only stores the style; onAttachedToRecyclerView applies it.
            recyclerView?.let(::applyGrid)
        }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        applyGrid(recyclerView)
    }

    private fun applyGrid(recyclerView: RecyclerView) {
        // Each call replaces the layout manager outright, so the previous manager's state is
        // dropped.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, gridLayout.columns)
    }
}
