package app.norvator.tv.norvator.ds.models.recording.lpvr

/**
 * A recording rule on the set-top box: the first broadcast's start and its duration, in
 * milliseconds.
 */
class LpvrRecurringRecording(val channelTitle: String, val initialTime: Long, val duration: Long)
