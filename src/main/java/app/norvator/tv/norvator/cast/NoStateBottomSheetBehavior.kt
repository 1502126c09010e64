/*
 * Bottom sheet behavior whose restore hook does nothing, so a recreated sheet never returns to a
 * previously saved state; the companion looks the behavior up on a view inside a
 * CoordinatorLayout.
 */
package app.norvator.tv.norvator.cast

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Bottom sheet behavior that ignores any saved state when restoring.
 */
class NoStateBottomSheetBehavior<V : View>(context: Context, attributeSet: AttributeSet?) : BottomSheetBehavior<V>(context, attributeSet) {

    override fun onRestoreInstanceState(parent: CoordinatorLayout, child: V, state: Parcelable) {
        // super not called intentionally.
    }

    companion object {
        /**
         * Returns null when the view's layout params aren't CoordinatorLayout params or when its
         * behavior is of another type.
         */
        fun <V : View> findBehavior(view: V): NoStateBottomSheetBehavior<V>? =
            (view.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? NoStateBottomSheetBehavior<V>
    }
}
