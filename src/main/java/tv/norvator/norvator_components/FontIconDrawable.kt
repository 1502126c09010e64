/*
 * Draws a filled disc in place of a font glyph. Its colour is picked from a fixed palette by the
 * icon code, and color can override it. The intrinsic size comes from size or a 24 dp default, and
 * the disc is drawn to fit whatever bounds it is given.
 */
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
 * Stands for one glyph of the icon font, which this app does not have: a solid disc in a colour of
 * its own for each code, e.g. "e900", so that icons, and a control's normal and selected icons,
 * tell apart. A colour set with [color] takes its place.
 */
class FontIconDrawable(context: Context, iconCode: String) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // A hex code picks its colour by value: e900 is 59648, and 59648 mod 8 is 0, so it gets
        // the first colour. A code that is not hex uses its hashCode instead, and floorMod keeps a
        // negative hash within 0 to 7.
        color = PLACEHOLDER_COLORS[Math.floorMod(iconCode.toIntOrNull(16) ?: iconCode.hashCode(), PLACEHOLDER_COLORS.size)]
    }
    /**
     * The default size is 24 dp converted to pixels and truncated, for example 72 at a density of
     * 3.
     */
    private var sizePx = (DEFAULT_SIZE_DP * context.resources.displayMetrics.density).toInt()

    fun size(px: Int) {
        // Sizes of zero or below are ignored, but a redraw is still requested.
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
        // The disc's radius is half the shorter side of the bounds, so it always fits and stays
        // centred. The intrinsic size only affects layout.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), minOf(bounds.width(), bounds.height()) / 2f, paint)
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
        private val PLACEHOLDER_COLORS = intArrayOf(
            0xFF4FC3F7.toInt(), 0xFFFFB74D.toInt(), 0xFF81C784.toInt(), 0xFFE57373.toInt(),
            0xFFBA68C8.toInt(), 0xFFFFF176.toInt(), 0xFF4DB6AC.toInt(), 0xFFF06292.toInt()
        )

        @ColorInt
        fun getColor(context: Context, @ColorRes res: Int): Int = ContextCompat.getColor(context, res)
    }
}
