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

    private val listeners = mutableSetOf<OnRecordingsChangedListener>()
    var recordings: List<ShortPvr> = emptyList()
        private set

    fun addListener(listener: OnRecordingsChangedListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: OnRecordingsChangedListener) {
        listeners.remove(listener)
    }

    /** Hands the current recordings to every listener again. */
    fun reload() {
        listeners.toList().forEach { it.onRecordingsChanged(recordings) }
    }
}
