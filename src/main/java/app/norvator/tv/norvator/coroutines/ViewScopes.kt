/*
 * Ties a main-thread coroutine scope to the view's attachment to its window.
 */
package app.norvator.tv.norvator.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * A coroutine scope on the main thread that ends when [view] leaves the window.
 */
fun scopeFor(view: View): CoroutineScope {
    // SupervisorJob, so one failing child leaves its siblings running.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}
        override fun onViewDetachedFromWindow(v: View) {
            // Cancelled on the first detach only. A view that is attached again keeps the
            // cancelled scope, and a view that is never attached never cancels it.
            v.removeOnAttachStateChangeListener(this)
            scope.cancel()
        }
    })
    return scope
}
