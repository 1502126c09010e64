/*
 * Fetches reminders from the TV API on request and keeps a set of change listeners.
 */
package app.norvator.tv.norvator.controllers

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortReminder
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The account's programme reminders, from the TV API server.
 */
@Singleton
class RemindersController @Inject constructor(private val dataProvider: DataProvider) {

    fun interface OnRemindersChangeListener {
        fun onRemindersChanged(reminders: List<ShortReminder>)
    }

    /**
     * A set, so duplicate adds collapse into one.
     */
    private val listeners = mutableSetOf<OnRemindersChangeListener>()

    /**
     * Goes to the server on every call; nothing is cached here.
     */
    suspend fun getReminders(): Result<List<ShortReminder>> = dataProvider.tvApi().getReminders()

    fun addListener(listener: OnRemindersChangeListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: OnRemindersChangeListener) {
        listeners.remove(listener)
    }
}
