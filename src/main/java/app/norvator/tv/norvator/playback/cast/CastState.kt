/*
 * Lists the states of the Cast connection, from no device available, through connecting and
 * casting, to failure.
 */
package app.norvator.tv.norvator.playback.cast

/**
 * State of the Cast connection as the cast button and the cast controller show it.
 */
enum class CastState {
    STATE_UNAVAILABLE,
    STATE_AVAILABLE,
    STATE_CONNECTING,
    STATE_CONNECTED,
    STATE_CASTING,
    STATE_FAILED
}
