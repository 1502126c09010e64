package tv.norvator.norvator_components

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Draws one glyph of the icon font. The code is the glyph's hexadecimal code point, e.g. "e900".
 */
class FontIconDrawable(context: Context, iconCode: String) : Drawable() {

    private val glyph: String = iconCode.toIntOrNull(16)?.let { String(Character.toChars(it)) } ?: iconCode
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        color = ContextCompat.getColor(context, android.R.color.white)
    }
    private var sizePx = (DEFAULT_SIZE_DP * context.resources.displayMetrics.density).toInt()

    fun size(px: Int) {
        if (px > 0) sizePx = px
        invalidateSelf()
    }

    fun color(@ColorInt color: Int) {
        paint.color = color
        invalidateSelf()
    }

    override fun getIntrinsicWidth() = sizePx

    override fun getIntrinsicHeight() = sizePx

    override fun draw(canvas: Canvas) {
        val b = bounds
        paint.textSize = minOf(b.width(), b.height()).toFloat()
        val y = b.exactCenterY() - (paint.descent() + paint.ascent()) / 2
        canvas.drawText(glyph, b.exactCenterX(), y, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Suppress("OverridingDeprecatedMember")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    companion object {
        private const val DEFAULT_SIZE_DP = 24

        @ColorInt
        fun getColor(context: Context, @ColorRes res: Int): Int = ContextCompat.getColor(context, res)
    }
}
