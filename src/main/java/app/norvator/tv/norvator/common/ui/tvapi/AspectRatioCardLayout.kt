/*
 * Android CardView whose final measured size comes from an AspectRatioDelegate built from this
 * view and its XML attributes. The delegate is created and initialized during construction, and
 * its size replaces CardView's own result on every measure pass.
 */
package app.norvator.tv.norvator.common.ui.tvapi

import android.content.Context
import android.util.AttributeSet

import androidx.cardview.widget.CardView

class AspectRatioCardLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr), AspectRatioHolder {

    override val delegate by lazy {
        AspectRatioDelegate(this, attrs)
    }

    init {
        delegate.initialize()
    }

    override fun setAspectRatio(aspectRatio: Float): AspectRatioHolder {
        // Calls the AspectRatioHolder default implementation explicitly and then returns this
        // card, so chained calls keep the concrete view.
        super<AspectRatioHolder>.setAspectRatio(aspectRatio)
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = delegate.size
        setMeasuredDimension(size.width, size.height)
    }
}
