/*
 * Holds a playback position and duration as Long values.
 */
package app.norvator.tv.norvator.model.tvapi

data class TvApiStopMarker(
        val position: Long,
        val duration: Long
)
