/*
 * Mirrors the R.styleable arrays and attribute indices of three custom views so code can read them
 * through one object. Each index is a position inside its own array. Read it only from a
 * TypedArray obtained with that same array, never with another view's array.
 */
package app.norvator.tv.norvator

import nl.wellaria.tnd.R

/**
 * The app's styleable arrays and indices, as declared in res/values/attrs.xml.
 */
object Styleables {
    @JvmField val CheckableImageView: IntArray = R.styleable.CheckableImageView
    const val CheckableImageView_checked = R.styleable.CheckableImageView_checked
    @JvmField val CustomSeekBar: IntArray = R.styleable.CustomSeekBar
    const val CustomSeekBar_maxProgressHeight = R.styleable.CustomSeekBar_maxProgressHeight
    @JvmField val CircleProgressBar: IntArray = R.styleable.CircleProgressBar
    const val CircleProgressBar_cpb_max_value = R.styleable.CircleProgressBar_cpb_max_value
    const val CircleProgressBar_cpb_value = R.styleable.CircleProgressBar_cpb_value
    const val CircleProgressBar_cpb_color = R.styleable.CircleProgressBar_cpb_color
    const val CircleProgressBar_cpb_width = R.styleable.CircleProgressBar_cpb_width
    const val CircleProgressBar_cpb_text_color = R.styleable.CircleProgressBar_cpb_text_color
    const val CircleProgressBar_cpb_text_size = R.styleable.CircleProgressBar_cpb_text_size
    const val CircleProgressBar_cpb_anim_duration = R.styleable.CircleProgressBar_cpb_anim_duration
}
