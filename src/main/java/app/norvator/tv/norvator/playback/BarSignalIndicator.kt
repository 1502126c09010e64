/*
 * Draws barCount bars of rising height side by side, filling the first level bars with the primary
 * colour and the rest with the player icon colour. onMeasure derives the bar width and corner
 * radii that onDraw reads, so drawing depends on a completed measure pass. setLevelAndBarCount
 * changes both values and requests a new layout.
 */
package app.norvator.tv.norvator.playback

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import kotlin.math.min

import nl.wellaria.tnd.R

class BarSignalIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleRes: Int = 0

) : View(context, attrs, defStyleRes) {

    private val barRect = RectF()
    private val defaultHeight: Int
    private var barDefWidth: Float
    private var barSpacing: Int
    private var barWidth = 0f
    private var barCount = 5
    private val barPath = Path()
    private val radii = FloatArray(8)

    private val activePaint = Paint().apply {
        isAntiAlias = true
        color = ContextCompat.getColor(context, R.color.colorPrimary)
    }

    /**
     * Copies activePaint, so anti-aliasing carries over and only the colour differs.
     */
    private val inactivePaint = Paint(activePaint).apply {
        color = ContextCompat.getColor(context, R.color.playerTextIconsColor)
    }

    /**
     * For example, a default of 46 under AT_MOST 30 gives 30, EXACTLY 60 gives 60, and UNSPECIFIED
     * gives 46.
     */
    private fun measureDimension(defaultSize: Int, measureSpec: Int): Int {
        return when (MeasureSpec.getMode(measureSpec)) {
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(measureSpec) // must be this size
            MeasureSpec.AT_MOST -> min(defaultSize, MeasureSpec.getSize(measureSpec))
            else -> defaultSize
        }
    }

    private fun setBarCount(value: Int) {
        barCount = value
        requestLayout()
    }

    var level: Int = 3

    fun setLevelAndBarCount(reportedLevel: Int, count: Int) {
        // The reported level is shifted by one. A reported 2 becomes level 3, which fills bars 0,
        // 1 and 2.
        level = reportedLevel + 1
        setBarCount(count)
    }

    override fun onDraw(canvas: Canvas) {
        for (index in 0 until barCount) {
            // With paddingLeft 0, spacing 4 and bar width 10, bar 2 starts at 8 + 20 = 28.
            val offset = paddingLeft + index * barSpacing
            val left = offset + index * barWidth
            val right = left + barWidth
            val visibleHeight = height - (paddingBottom + paddingTop)
            // Integer division, so a visible height of 52 over 5 bars gives 10 per bar, and the
            // tallest bar reaches 50.
            val heightPerBar = visibleHeight / barCount
            val bottom = (height - paddingBottom).toFloat()
            val top: Float = bottom - heightPerBar * (index + 1)

            barPath.reset()
            barRect.set(left, top, right, bottom)
            // Older platforms lack the per-corner overload, so their bars get square corners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                barPath.addRoundRect(left, top, right, bottom, radii, Path.Direction.CCW)
            } else {
                barPath.addRoundRect(barRect, 0f, 0f, Path.Direction.CCW)
            }
            canvas.drawPath(barPath, if (index < level) activePaint else inactivePaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For 5 bars with a default width of 6, spacing of 4 and no padding, this is 30 + 16 = 46
        // pixels.
        val desiredWidth = barCount * barDefWidth + (barCount - 1) * barSpacing + paddingLeft + paddingRight
        val desiredHeight = defaultHeight + paddingTop + paddingBottom
        val width = measureDimension(desiredWidth.toInt(), widthMeasureSpec)
        val height = measureDimension(desiredHeight, heightMeasureSpec)
        // Subtracts spacing for every bar, so a measured width of 46 with spacing 4 gives (46 −
        // 20) / 5 = 5.2.
        barWidth = ((width - (paddingRight + paddingLeft)) - barSpacing * barCount).toFloat() / barCount
        val cornerRadius = (barWidth / 2)
        // The first four entries are the x/y radii of the top-left and top-right corners, so only
        // the tops are rounded.
        radii.apply {
            set(0, cornerRadius)
            set(1, cornerRadius)
            set(2, cornerRadius)
            set(3, cornerRadius)
        }
        setMeasuredDimension(width, height)
    }

    /**
     * Resource sizes are read in whole pixels and feed onMeasure's desired size.
     */
    init {
        barDefWidth = context.resources.getDimensionPixelSize(R.dimen.barSignalIndicatorBarDefWidth).toFloat()
        barSpacing = context.resources.getDimensionPixelSize(R.dimen.barSignalIndicatorSpacing)
        defaultHeight = context.resources.getDimensionPixelSize(R.dimen.barSignalIndicatorDesiredHeight)
    }
}
