/*
 * The Context overload finds the activity behind a context and checks that activity.
 */
package app.norvator.tv.norvator.tools.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * Whether a dialog may still be shown on a screen: not once it is finishing or gone.
 */
object ActivityGuard {
    @JvmStatic
    fun isInvalid(activity: Activity?): Boolean = activity == null || activity.isFinishing || activity.isDestroyed

    @JvmStatic
    fun isInvalid(context: Context?): Boolean {
        var c = context
        // Unwraps wrappers such as themed contexts until it reaches an activity; a context with no
        // activity behind it, like the application, counts as valid unless it is null.
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        return if (c is Activity) isInvalid(c) else context == null
    }
}
