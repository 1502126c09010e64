/*
 * A FrameLayout that keeps a centred message view hidden until setEmpty(true). The message text
 * comes from either setter, as a string or as a resource.
 */
package tv.norvator.norvator_components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * A frame that shows a message over its content while that content is empty.
 */
class EmptyLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val emptyText = TextView(context).apply {
        gravity = Gravity.CENTER
        visibility = GONE
    }

    init {
        // The message is added in init, so it is the first child. Content added later, from XML or
        // in code, is drawn above it, which is why setEmpty brings it to the front.
        addView(emptyText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setEmpty(isEmpty: Boolean) {
        emptyText.visibility = if (isEmpty) VISIBLE else GONE
        // The message is brought to the front on every call, so content added since the last call
        // cannot cover it.
        emptyText.bringToFront()
    }

    fun setEmptyText(text: CharSequence?) {
        emptyText.text = text
    }

    fun setEmptyText(@StringRes resId: Int) {
        emptyText.setText(resId)
    }
}
