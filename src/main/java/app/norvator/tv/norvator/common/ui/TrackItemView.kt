package app.norvator.tv.norvator.common.ui

import android.content.Context
import android.widget.CheckedTextView

/**
 * One audio or subtitle track in the track choice, checked when it plays.
 */
class TrackItemView(context: Context) : CheckedTextView(context) {

    init {
        setCheckMarkDrawable(android.R.drawable.checkbox_on_background)
        setPadding(24, 16, 24, 16)
    }

    fun setItemName(name: String) {
        text = name
    }
}
