/*
 * Keeps a bottom sheet's visibility in step with its behavior state: the hidden state makes it
 * GONE, and any other state, such as collapsed or expanded, makes it VISIBLE.
 */
package app.norvator.tv.norvator.cast

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Moves the sheet to [state] and shows the sheet unless the state hides it.
 */
fun <V : View> BottomSheetBehavior<V>.setSheetState(sheet: View, state: Int) {
    this.state = state
    sheet.visibility = if (state == BottomSheetBehavior.STATE_HIDDEN) View.GONE else View.VISIBLE
}
