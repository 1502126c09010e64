package app.norvator.tv.norvator.recording

/**
 * What to record: the one programme, the series, or the slot daily, on weekdays or weekly.
 */
enum class RecordingType { SINGLE, SERIES, DAILY, DAY_MON_FRI, WEEKLY }
