/*
 * A CheckedTextView row whose check mark the caller toggles through setChecked.
 */
package app.norvator.tv.norvator.common.ui

import android.content.Context
import android.widget.CheckedTextView
import nl.wellaria.tnd.R

/**
 * One audio or subtitle track in the track choice, checked when it plays.
 */
class TrackItemView(context: Context) : CheckedTextView(context) {

    init {
        setCheckMarkDrawable(R.drawable.track_check)
        // Raw pixel padding, not scaled by density.
        setPadding(24, 16, 24, 16)
    }

    fun setItemName(name: String) {
        text = name
    }
}
