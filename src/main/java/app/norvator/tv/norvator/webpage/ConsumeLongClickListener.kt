package app.norvator.tv.norvator.webpage

import android.view.View

/**
 * Consumes every long click on the view it is attached to
 */
internal object ConsumeLongClickListener : View.OnLongClickListener {
    /**
     * Returning true marks the long click as handled, so no default long-press action follows.
     */
    override fun onLongClick(v: View?): Boolean = true
}
