/*
 * AppCompatImageView whose measured size is replaced after normal measurement by the size of an
 * AspectRatioDelegate, built from this view and its XML attributes during construction.
 */
package app.norvator.tv.norvator.common.ui.tvapi

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class AspectRatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), AspectRatioHolder {

    override val delegate by lazy {
        AspectRatioDelegate(this, attrs)
    }

    init {
        delegate.initialize()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The image view's normal measurement runs first, and its result is then overwritten.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = delegate.size
        setMeasuredDimension(size.width, size.height)
    }
}
