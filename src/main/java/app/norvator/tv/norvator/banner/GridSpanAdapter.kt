/*
 * Lets a grid adapter tell a GridLayoutManager how many columns each item takes, and how many
 * items are real content.
 */
package app.norvator.tv.norvator.banner

import androidx.recyclerview.widget.GridLayoutManager

/**
 * A grid adapter with items (a banner, headers) that are not content and may span the grid.
 */
interface GridSpanAdapter {
    /** The items that are content, leaving out the others. */
    fun getContentItemCount(): Int

    fun getSpanSize(position: Int, layoutManager: GridLayoutManager): Int
}
