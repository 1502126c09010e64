package app.norvator.tv.norvator.stats.errors

/**
 * An error to report to the server: where it happened, its code and message, and when.
 */
data class ErrorRecord(val source: String, val code: Int, val message: String?, val time: Long = System.currentTimeMillis())
