/*
 * Linear layout manager that reports padding from its own fields, putting the given padding only
 * on the axis it lays items along; the other axis gets zero.
 */
package app.norvator.tv.norvator.common.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class CenterItemLayoutManager(context: Context, orientation: Int, padding: Int = 0) :
    LinearLayoutManager(context, orientation, false) {

    /**
     * Public so the vertical padding can be changed after construction; the horizontal padding
     * stays fixed.
     */
    var verticalPadding = 0
    private var horizontalPadding = 0

    init {
        when (orientation) {
            HORIZONTAL -> horizontalPadding = padding
            VERTICAL -> verticalPadding = padding
        }
    }

    override fun getPaddingTop() = verticalPadding
    override fun getPaddingBottom() = verticalPadding
    override fun getPaddingLeft() = horizontalPadding
    override fun getPaddingRight() = horizontalPadding
}
