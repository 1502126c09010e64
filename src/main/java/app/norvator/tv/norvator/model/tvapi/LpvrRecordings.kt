/*
 * Holds recordings, recurring Rule schedules, and free and maximum space values.
 */
package app.norvator.tv.norvator.model.tvapi

data class LpvrRecordings(
    val recordings: List<MsqRecording>,
    val recurringSchedules: List<Rule>,
    val freeSpace: Long,
    val maxSpace: Long
)
