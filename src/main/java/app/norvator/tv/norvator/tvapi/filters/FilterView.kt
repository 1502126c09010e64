/*
 * Declares the contract of a page's filter sheet. It is a FrameLayout that tags itself so it can
 * be found in the view tree, and it opens, hides and saves its state through a bottom sheet.
 */
package app.norvator.tv.norvator.tvapi.filters

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The filter sheet of a page, found by its tag "TvApiFilterView".
 */
abstract class FilterView(context: Context) : FrameLayout(context) {

    init {
        // This is set in init, so every subclass carries the tag before it is attached anywhere.
        tag = TAG
    }

    abstract val isExpanded: Boolean

    abstract fun open()

    abstract fun hide()

    abstract fun setEventPageName(pageName: String)

    abstract fun addBottomSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback)

    /**
     * Writes into the caller's bundle instead of returning one.
     */
    abstract fun onSaveInstanceState(state: Bundle)

    companion object {
        const val TAG = "TvApiFilterView"
    }
}
