/*
 * Describes a seek bar segment with a type, a time span and an optional payload.
 */
package app.norvator.tv.norvator.common.ui.seekbar

import androidx.annotation.ColorRes
import nl.wellaria.tnd.R

/**
 * One coloured stretch of the seek bar, from startTime to endTime in milliseconds.
 */
data class ProgressItem(val typeKey: ProgressType, val startTime: Long, var endTime: Long, val extra: Any? = null)

/**
 * Each type maps to the colour resource its segment is drawn with.
 */
enum class ProgressType(@ColorRes val progressColor: Int) {
    PROGRAM(R.color.colorPrimary),
    AD(R.color.progressStream)
}
