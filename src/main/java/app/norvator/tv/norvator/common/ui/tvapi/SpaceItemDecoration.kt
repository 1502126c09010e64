/*
 * Sets per-item offsets so that only the leading edge of each item gets the gap, with extra
 * padding at both ends of the list.
 */
package app.norvator.tv.norvator.common.ui.tvapi

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.AdapterType

/**
 * Puts [space] between the items of a list laid out as [type], and [start] and [end] before the
 * first and after the last.
 */
class SpaceItemDecoration(private val space: Int, private val type: AdapterType, private val start: Int, private val end: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With three horizontal items, space 8, start 16 and end 24: the left offsets are 16, 8
        // and 8, and only the last item gets a right offset of 24. A single item gets both start
        // and end.
        val before = if (position == 0) start else space
        val after = if (position == state.itemCount - 1) end else 0
        if (type == AdapterType.HORIZONTAL) outRect.set(before, 0, after, 0) else outRect.set(0, before, 0, after)
    }
}
