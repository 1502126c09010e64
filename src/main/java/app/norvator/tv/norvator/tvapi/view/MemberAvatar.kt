/*
 * A clickable, focusable image view that shows an avatar loaded from a URL with a circle crop and,
 * while selected, draws a stroked ring over it. The ring's centre and radius are recomputed after
 * every measure and every padding change, so onDraw only reads the cached values.
 */
package app.norvator.tv.norvator.tvapi.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.norvator.tv.norvator.ds.glide.loadImage
import kotlin.math.min
import nl.wellaria.tnd.R

class MemberAvatar @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : AppCompatImageView(context, attributeSet) {

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.iconColor)
        style = Paint.Style.STROKE
        strokeWidth = context.resources.getDimension(R.dimen.cardMembersSelectedStrokeWidth)
    }
    /**
     * Truncated toward zero, so a 3px stroke gives 1.
     */
    private val halfStrokeWidth = (strokePaint.strokeWidth / 2).toInt()

    private var circleRadius = 0f
    private var strokeCX = 0f
    private var strokeCY = 0f

    init {
        isClickable = true
        isFocusable = true
        background = ContextCompat.getDrawable(context, R.drawable.ripple_member_avatar)
    }

    // Centre and radius of the selection ring, kept inside the padding and the stroke
    private fun updateCircleGeometry() {
        strokeCX = measuredWidth / 2f + paddingLeft - paddingRight
        strokeCY = measuredHeight / 2f + paddingTop - paddingBottom
        // Example: a 100x100 view with 10px padding on every side and a 4px stroke gives a centre
        // of 50 and a radius of min(100-50-10, 100-50-10) - 2 = 38.
        circleRadius = min(
            min(
                measuredWidth - strokeCX - paddingLeft,
                measuredWidth - strokeCX - paddingRight
            ) - halfStrokeWidth,
            min(
                measuredHeight - strokeCY - paddingTop,
                measuredHeight - strokeCY - paddingBottom
            ) - halfStrokeWidth
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn after super.onDraw so the ring sits on top of the image.
        if (isSelected) {
            canvas.drawCircle(strokeCX, strokeCY, circleRadius, strokePaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Runs after super.onMeasure because the geometry reads measuredWidth and measuredHeight,
        // which that call sets.
        updateCircleGeometry()
    }

    fun setAvatar(url: String) {
        loadImage(this, url) {
            // The block configures the image request so the avatar is cropped to a circle.
            circleCrop()
        }
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        updateCircleGeometry()
    }
}
