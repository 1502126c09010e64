/*
 * Each code is the number ErrorMapper appends to the message it shows.
 */
package app.norvator.tv.norvator.stats.errors

/**
 * Errors the user may report to support, by their code.
 */
enum class ErrorType(val errorCode: Int) {
    MAX_SIMULTANEOUS_STREAMS(1001),
    TV_MISSING_OFFER(1002),
    SVOD_MISSING_OFFER(1003)
}
