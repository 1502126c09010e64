/*
 * A process-wide singleton that adds and removes observers on ProcessLifecycleOwner's lifecycle.
 * Observers therefore see the whole app move to the foreground or background, not a single screen.
 */
package app.norvator.tv.norvator.tvapi.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Observers of the app's process lifecycle (foreground and background).
 */
class ObserverHub private constructor() {

    /**
     * The lifecycle's addObserver and removeObserver must be called on the main thread.
     */
    fun addObserver(observer: LifecycleObserver) = lifecycle().addObserver(observer)

    fun removeObserver(observer: LifecycleObserver) = lifecycle().removeObserver(observer)

    companion object {
        private val instance = ObserverHub()

        @JvmStatic
        fun getInstance() = instance

        fun lifecycle(): Lifecycle = ProcessLifecycleOwner.get().lifecycle
    }
}
