/*
 * Seek bar that paints a row of coloured segments, one per progress item, across its track and
 * draws the thumb over them. setProgressItems and setDuration both clip the full item list to the
 * current duration, keeping items that start before it and stretching or cutting the last one so
 * it ends there. onDraw then lays the segments side by side, each as wide as its share of the
 * duration.
 */
package app.norvator.tv.norvator.common.ui.seekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import app.norvator.tv.norvator.Styleables
import kotlin.math.roundToInt
import nl.wellaria.tnd.R
import tv.norvator.norvator_components.DrawableTints
import tv.norvator.norvator_components.TintModes

class CustomSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatSeekBar(context, attrs, defStyle) {

    private var duration: Long = 0
    private var progressItemsList: ArrayList<ProgressItem> = arrayListOf()
    /**
     * Unclipped input, kept so that setDuration can clip it again against a new duration.
     */
    private var wholeProgressItemsList: List<ProgressItem> = listOf()
    private val progressPaint: Paint = Paint()
    private val progressRect: Rect = Rect()
    private var maxProgressHeight: Int = resources.getDimensionPixelSize(R.dimen.maxHeight)

    init {
        val attributes = context.obtainStyledAttributes(attrs, Styleables.CustomSeekBar)
        try {
            maxProgressHeight = attributes.getDimensionPixelSize(Styleables.CustomSeekBar_maxProgressHeight, maxProgressHeight)
        } finally {
            attributes.recycle()
        }
    }

    /**
     * Items are copied, so changing endTime leaves the caller's objects untouched. Example: items
     * 0–40, 40–90 and 90–120 with duration 100 keep all three, and the last becomes 90–100; with
     * duration 80 only the first two remain, and the second becomes 40–80.
     */
    private fun applyProgressItems(progressItemsList: List<ProgressItem>, duration: Long) {
        wholeProgressItemsList = progressItemsList
        val list = arrayListOf<ProgressItem>()
        progressItemsList.forEach {
            if (it.startTime < duration)
                list.add(ProgressItem(it.typeKey, it.startTime, it.endTime, it.extra))
        }
        if (list.isNotEmpty()) {
            val lastItem = list[list.size - 1]
            if (lastItem.endTime != duration) {
                lastItem.endTime = duration
            }
        }
        this.progressItemsList = ArrayList(list)
    }

    fun setProgressItems(progressItemsList: List<ProgressItem>, duration: Long) {
        this.duration = duration
        applyProgressItems(progressItemsList, duration)
    }

    /**
     * Segments start at paddingLeft and follow each other with no gaps, sized only by each item's
     * length and not placed by its startTime; they fill a band maxProgressHeight tall, centred
     * vertically.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (progressItemsList.isNotEmpty() && duration > 0) {
            var left = paddingLeft
            val top = (height - maxProgressHeight) / 2
            val bottom = (height + maxProgressHeight) / 2
            val availableWidth = width - (paddingLeft + paddingRight)
            for (progressItem in progressItemsList) {
                progressPaint.color = ContextCompat.getColor(context, progressItem.typeKey.progressColor)
                val progressItemWidth: Int = getItemWidth(progressItem, availableWidth).roundToInt()
                var right = progressItemWidth + left
                /* If last item */
                if (progressItemsList.indexOf(progressItem) == progressItemsList.size - 1 && right != paddingLeft + availableWidth)
                    right = (paddingLeft + availableWidth)
                progressRect.set(left, top, right, bottom)
                canvas.drawRect(progressRect, progressPaint)
                left = right
            }
            // The thumb is drawn again after the segments so it stays on top; with no items or
            // zero duration this extra draw is skipped.
            drawThumb(canvas)
        }
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setDuration(duration: Long) {
        this.duration = duration
        applyProgressItems(wholeProgressItemsList, duration)
    }

    private fun drawThumb(canvas: Canvas) {
        val thumb = thumb
        if (thumb != null) {
            DrawableTints.tint(thumb, ContextCompat.getColor(context, R.color.progressStream), TintModes.SRC_IN)
            // save and restoreToCount keep the translation from affecting later drawing on the
            // canvas.
            val save = canvas.save()
            /* Translate the padding. For the x, we need to allow the thumb to
            * draw in its extra space */
            canvas.translate((paddingLeft - thumb.intrinsicWidth / 2).toFloat(), paddingTop.toFloat())
            thumb.draw(canvas)
            canvas.restoreToCount(save)
        }
    }

    /**
     * The Long product is divided as a float, e.g. 40 × 200 / 100 = 80 px; onDraw calls this only
     * when duration is above zero.
     */
    private fun getItemWidth(progressItem: ProgressItem, availableWidth: Int): Float =
        (progressItem.endTime - progressItem.startTime) * availableWidth / duration.toFloat()
}
