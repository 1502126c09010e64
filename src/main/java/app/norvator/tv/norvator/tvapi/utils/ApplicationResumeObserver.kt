/*
 * Runs the lateinit action on each ON_RESUME of the observed lifecycle, so action must be set
 * before the first resume.
 */
package app.norvator.tv.norvator.tvapi.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class ApplicationResumeObserver : LifecycleObserver {

    internal lateinit var action: () -> Unit

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() = action()
}
