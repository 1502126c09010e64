/*
 * FrameLayout whose measured size is overridden by an AspectRatioDelegate, created from this view
 * and its XML attributes and initialized in the constructor.
 */
package app.norvator.tv.norvator.common.ui.tvapi

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AspectRatioFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AspectRatioHolder {

    override val delegate by lazy {
        AspectRatioDelegate(this, attrs)
    }

    init {
        delegate.initialize()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // FrameLayout measures its children first; only the frame's own dimensions are then
        // replaced by the delegate's size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = delegate.size
        setMeasuredDimension(size.width, size.height)
    }
}
