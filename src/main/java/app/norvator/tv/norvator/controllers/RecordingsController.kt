/*
 * A singleton holder of recordings with a set of listeners. reload passes the list on only when it
 * differs from the one last handed out.
 */
package app.norvator.tv.norvator.controllers

import app.norvator.tv.norvator.model.tvapi.ShortPvr
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps the account's recordings and tells listeners when they change.
 */
@Singleton
class RecordingsController @Inject constructor() {

    fun interface OnRecordingsChangedListener {
        fun onRecordingsChanged(recordings: List<ShortPvr>)
    }

    /**
     * A set, so adding the same listener twice registers it once.
     */
    private val listeners = mutableSetOf<OnRecordingsChangedListener>()
    var recordings: List<ShortPvr> = emptyList()
        private set

    fun addListener(listener: OnRecordingsChangedListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: OnRecordingsChangedListener) {
        listeners.remove(listener)
    }

    private var handed: List<ShortPvr> = emptyList()

    /**
     * Hands the recordings to every listener when they changed since the last time. Listeners
     * reload on a change, so handing the same list again would call reload without end.
     */
    fun reload() {
        if (recordings == handed) return
        // Updated before listeners are notified, so a listener that calls reload from its callback
        // returns at once.
        handed = recordings
        // Iterates over a copy, so listeners may add or remove themselves during the callback.
        listeners.toList().forEach { it.onRecordingsChanged(recordings) }
    }
}
