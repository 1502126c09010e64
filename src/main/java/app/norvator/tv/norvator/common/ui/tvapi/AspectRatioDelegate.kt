/*
 * Holds a ratio read from the AspectRatioView attribute and turns a measured width into a size.
 * Changing the ratio asks the view for a new layout.
 */
package app.norvator.tv.norvator.common.ui.tvapi

import android.util.AttributeSet
import android.util.Size
import android.view.View
import nl.wellaria.tnd.R

/**
 * Sizes [view] so that its height is aspectRatio times its width; a ratio of 0 keeps the size
 * that the view measured.
 */
class AspectRatioDelegate(private val view: View, private val attrs: AttributeSet?) {

    var aspectRatio: Float = 0f
        set(value) {
            field = value
            // The new ratio takes effect on the next measure pass.
            view.requestLayout()
        }

    fun initialize() {
        val array = view.context.obtainStyledAttributes(attrs, R.styleable.AspectRatioView)
        try {
            aspectRatio = array.getFloat(R.styleable.AspectRatioView_aspectRatio, 0f)
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading fails.
            array.recycle()
        }
    }

    val size: Size
        get() {
            val width = view.measuredWidth
            // Width 400 with ratio 0.5625 gives height 225; a zero or negative ratio keeps
            // measuredHeight. The size is only valid after the view has been measured.
            val height = if (aspectRatio > 0f) (width * aspectRatio).toInt() else view.measuredHeight
            return Size(width, height)
        }
}
