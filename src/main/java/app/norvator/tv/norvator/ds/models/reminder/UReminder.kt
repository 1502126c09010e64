/*
 * Helpers for reminder lists: build a comma-separated query of location IDs for reminders still
 * lacking a program, look up or test reminders by program location ID, and order them by program
 * start time.
 */
package app.norvator.tv.norvator.ds.models.reminder

import android.content.IntentFilter

import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.reminder.Reminder

object UReminder {

    @JvmField
    val REMINDER_ID = 0

    @JvmField
    var PREF_REMINDER_SET = "reminderSet"
    @JvmField
    var REMINDER_FILTER = "app.norvator.tv.online.Reminder"
    @JvmStatic
    val REMINDER_INTENT_FILTER: IntentFilter by lazy { IntentFilter(REMINDER_FILTER) }

    @JvmStatic
    val dateComparator: Comparator<Reminder> = Comparator { first, second ->
        compareValues(first.program?.startTime, second.program?.startTime)
    }

    // --------- Comma-separated locIds of reminders without a loaded program
    @JvmStatic
    fun getProgramLocIdList(reminders: List<Reminder>?): String {
        if (reminders == null || reminders.isEmpty()) return ""

        //Use String builder because we append in a loop
        val locIds = StringBuilder()
        //Run only on reminders without program loaded
        val withoutPrograms = reminders.filter { it.program == null }

        // Two program-less reminders with locIds 12 and 34 build "12,34," here, trimmed to "12,34"
        // below.
        withoutPrograms
                .map {
                    locIds.append(it.programLocId)
                    locIds.append(",")
                }

        // Remove last comma
        if (locIds.isNotEmpty())
            locIds.deleteCharAt(locIds.length - 1)

        return locIds.toString()
    }

    @JvmStatic
    fun getReminderForProgram(reminders: List<Reminder>, locId: String): Reminder? = reminders.firstOrNull { locId == it.programLocId }

    @JvmStatic
    fun hasReminder(reminders: List<Reminder>?, program: Program) = reminders?.any { it.programLocId == program.locId } == true
}
