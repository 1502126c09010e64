/*
 * Helpers for station and recording views. One formats how long an item stays available, using the
 * largest whole unit left. The other scales a view in or out from its centre and hides it after a
 * hide animation.
 */
package app.norvator.tv.norvator.ds.models

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import nl.wellaria.tnd.R

import org.joda.time.Duration

object UView {

    @JvmStatic
    fun getAvailableTillString(context: Context?, availableTill: Long, shortVersion: Boolean): String {
        // A null context or a non-positive timestamp gives an empty string.
        if (context == null || availableTill <= 0) {
            return ""
        }

        // Joda durations are truncated per unit. If availableTill is already past, every unit is
        // negative, no branch matches and the result is "".
        val duration = Duration(System.currentTimeMillis(), availableTill)
        val text = StringBuilder()

        // Only the largest non-zero unit is used. Example: 1 day 5 hours left gives "1" with the
        // days text. 90 minutes gives "1" with the hours text. Under one minute gives "".
        if (duration.standardDays > 0) {
            // The short form uses a fixed suffix string. The long form picks a plural resource by
            // the count cast to Int.
            val daysString = if (shortVersion) context.getString(R.string.days) else context.resources.getQuantityString(R.plurals.days_available, duration.standardDays.toInt())
            text.append(duration.standardDays).append(" " + daysString)
        } else if (duration.standardHours > 0) {
            val hoursString = if (shortVersion) context.getString(R.string.hour_suffix) else context.resources.getQuantityString(R.plurals.hours_available, duration.standardHours.toInt())
            text.append(duration.standardHours).append(" " + hoursString)
        } else if (duration.standardMinutes > 0) {
            val minutesString = if (shortVersion) context.getString(R.string.minutes_suffix) else context.resources.getQuantityString(R.plurals.minutes_available, duration.standardMinutes.toInt())
            text.append(duration.standardMinutes).append(" " + minutesString)
        }

        // Short form appends the "left" text, as in "2 <days> <left>". Long form instead prefixes
        // "available for".
        if (shortVersion && text.isNotEmpty()) {
            text.append(" ").append(context.getString(R.string.left))
        }

        if (!shortVersion && text.isNotEmpty()) {
            text.insert(0, context.getString(R.string.available_for) + " ")
        }

        return text.toString()
    }

    @JvmStatic
    fun scaleAnimation(view: View, show : Boolean, onAnimationEnd: () -> Unit) {
        // The view is made visible before the grow animation starts, so it can be seen while
        // scaling from zero.
        if (show) view.visibility = View.VISIBLE

        // Both axes scale 0→1 when showing or 1→0 when hiding. The absolute pivot is half the
        // current pixel size, so a view not yet laid out pivots at its top-left corner.
        val scaleAnimation = ScaleAnimation(
            if (show) 0f else 1f,
            if (show) 1f else 0f,
            if (show) 0f else 1f,
            if (show) 1f else 0f,
            (view.width / 2).toFloat(),
            (view.height / 2).toFloat()
        )

        scaleAnimation.duration = 500
        scaleAnimation.interpolator = FastOutSlowInInterpolator()
        // fillAfter keeps the final scale after the animation ends, so a hidden view stays at
        // scale zero until another animation runs.
        scaleAnimation.fillAfter = true

        scaleAnimation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                if (!show) {
                    // INVISIBLE, not GONE, so the hidden view keeps its layout space. The caller's
                    // callback runs after this for both show and hide.
                    view.visibility = View.INVISIBLE
                }
                onAnimationEnd()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })

        view.startAnimation(scaleAnimation)
    }
}
