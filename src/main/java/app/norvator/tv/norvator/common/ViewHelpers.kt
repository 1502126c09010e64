/*
 * Thin wrappers around Material bottom-sheet callbacks, ViewCompat insets and the
 * ViewGroup.inflate extension.
 */
package app.norvator.tv.norvator.common

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Small view helpers: bottom-sheet callbacks, window insets and inflating into a parent.
 */
object ViewHelpers {

    /** A sheet callback that runs [onChange] with the sheet and its new state. */
    fun createSheetCallback(onChange: (View, Int) -> Unit) = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) = onChange(bottomSheet, newState)
        // Slide offsets are ignored; only state changes reach onChange.
        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    fun createBottomSheetCallback(onChange: (View, Int) -> Unit) = createSheetCallback(onChange)

    /**
     * ViewCompat keeps one listener per view, so this replaces any listener set before.
     */
    fun setOnApplyWindowInsetsListener(view: View, listener: OnApplyWindowInsetsListener) =
        ViewCompat.setOnApplyWindowInsetsListener(view, listener)

    /**
     * With attachToRoot true, the parent is returned, not the new view.
     */
    fun inflate(parent: ViewGroup, @LayoutRes layout: Int, attachToRoot: Boolean): View = parent.inflate(layout, attachToRoot)
}
