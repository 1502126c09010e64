/*
 * A view that draws a progress arc clockwise from the top, its sweep being value as a share of
 * maxValue, with a text label centred inside. The label is rebuilt from valueConverter in
 * setValues, so each value change, direct or animated, re-formats it. Colours, stroke width, text
 * size, both values and the animation duration come from styled attributes with resource defaults.
 * onMeasure sizes the view and fixes the arc bounds that onDraw reuses, so the arc follows the
 * last measure pass.
 */
package app.norvator.tv.norvator.tvapi.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.norvator.tv.norvator.Styleables
import nl.wellaria.tnd.R

class CircleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    /**
     * Preferred diameter before padding, used by onMeasure when the parent does not impose an
     * exact size.
     */
    private val desiredSize = context.resources.getDimensionPixelSize(R.dimen.circle_progress_desired_size)

    var maxValue = 0f
    var value = 0f

    /**
     * Formats the value for the centre label; the default prints the float as is, e.g. 42.0.
     */
    var valueConverter: (Float) -> String = { it.toString() }

    /**
     * Written from valueConverter whenever a value is set; changing valueConverter alone does not
     * refresh it.
     */
    var text = ""

    private val arcPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
    }
    private val textPaint = TextPaint().apply {
        typeface = ResourcesCompat.getFont(context, R.font.suisse_bp_intl_bold)
        textAlign = Paint.Align.CENTER
    }
    private val arcBounds = RectF(0f, 0f, 0f, 0f)

    /**
     * Length in milliseconds of an animation to the full maximum; setValueAndAnimate scales it by
     * the target value.
     */
    private var animDuration: Long = 500

    private var progressAnimator: ValueAnimator? = null

    init {
        val attributeArray = context.obtainStyledAttributes(attrs, Styleables.CircleProgressBar)
        // The typed array is recycled in finally even if reading an attribute throws.
        try {
            maxValue = attributeArray.getFloat(Styleables.CircleProgressBar_cpb_max_value, 0f)
            value = attributeArray.getFloat(Styleables.CircleProgressBar_cpb_value, 0f)
            arcPaint.color = attributeArray.getColor(Styleables.CircleProgressBar_cpb_color, ContextCompat.getColor(context, R.color.colorPrimary))
            arcPaint.strokeWidth = attributeArray.getDimension(Styleables.CircleProgressBar_cpb_width, context.resources.getDimension(R.dimen.circle_progress_stroke_width))
            textPaint.color = attributeArray.getColor(Styleables.CircleProgressBar_cpb_text_color, ContextCompat.getColor(context, R.color.titleColor))
            textPaint.textSize = attributeArray.getDimension(Styleables.CircleProgressBar_cpb_text_size, context.resources.getDimension(R.dimen.circle_progress_text_size))
            animDuration = attributeArray.getInteger(Styleables.CircleProgressBar_cpb_anim_duration, 500).toLong()
        } finally {
            attributeArray.recycle()
        }
    }

    private fun setValues(newValue: Float) {
        value = newValue
        text = valueConverter(value)
    }

    fun setCurrentValue(newValue: Float) {
        setValues(newValue)
        invalidate()
    }

    fun setInitialValue(initialValue: Float) {
        setValues(initialValue)
        // The starting value also becomes the maximum, so the arc starts out as a full circle.
        maxValue = initialValue
        invalidate()
    }

    fun setValueAndAnimate(newValue: Float) {
        // A value animation still running stops, so only the newest one writes value and text
        progressAnimator?.cancel()
        val oldValue = value

        // The final value and text are written at once; the animator then rewrites them from
        // oldValue and ends on newValue.
        setValues(newValue)

        // Duration scales with the target's share of the maximum: maxValue 100, newValue 50 and
        // animDuration 500 give 250 ms.
        val transitionTime = newValue / maxValue * animDuration
        val valueAnimator = ValueAnimator.ofFloat(oldValue, newValue)
        valueAnimator.duration = transitionTime.toLong()
        valueAnimator.interpolator = FastOutSlowInInterpolator()

        valueAnimator.addUpdateListener { animation ->
            val animValue = animation.animatedValue as Float
            setValues(animValue)
            invalidate()
        }

        valueAnimator.start()
        // Stored so the next call can cancel this animator.
        progressAnimator = valueAnimator
    }

    override fun onDraw(canvas: Canvas) {
        val centerX = width / 2.0f
        val centerY = height / 2.0f

        // Sweep in degrees from 270, the top of the circle: value 25 of 100 gives 90, a quarter
        // arc clockwise.
        val sweep = 360 * (value / maxValue)
        canvas.drawArc(arcBounds, 270f, sweep, false, arcPaint)

        //Calculate vertical position
        val heightPosition = centerY - (textPaint.descent() + textPaint.ascent()) / 2
        // Because ascent is negative, the baseline ends up below centerY by half the difference of
        // ascent and descent, which centres the glyphs vertically.
        canvas.drawText(text, centerX, heightPosition, textPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resolveMeasuredSize(desiredSize + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveMeasuredSize(desiredSize + paddingTop + paddingBottom, heightMeasureSpec)
        // The circle fits the smaller inner side, e.g. 200 by 120 px with no padding gives a 120
        // px diameter.
        val diameter = Math.min(width - (paddingLeft + paddingRight), height - (paddingTop + paddingBottom))

        // Configure the arc's bounds to draw later
        arcBounds.left = paddingLeft + arcPaint.strokeWidth / 2f
        arcBounds.top = paddingTop + arcPaint.strokeWidth / 2f
        // Bounds are inset by half the stroke on each side so the stroked line stays inside the
        // view: diameter 120 and stroke 10 give 5 to 115.
        arcBounds.right = arcBounds.left + diameter - arcPaint.strokeWidth
        arcBounds.bottom = arcBounds.top + diameter - arcPaint.strokeWidth

        setMeasuredDimension(width, height)
    }

    /**
     * Returns the spec size for EXACTLY, the smaller of desired and spec size for AT_MOST, and
     * desired for UNSPECIFIED.
     */
    private fun resolveMeasuredSize(desired: Int, measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        var result = desired
        if (mode == MeasureSpec.EXACTLY) {
            result = size
        } else if (mode == MeasureSpec.AT_MOST) {
            result = Math.min(desired, size)
        }
        return result
    }
}
