/*
 * Playback quota reported for a recording, plus values derived from it for display.
 */
package app.norvator.tv.norvator.model.recording

import com.google.gson.annotations.SerializedName

class PlaybackLimitInfo(
        @SerializedName("max")
        val playbackLimit: Int = -1,

        @SerializedName("n")
        val registeredPlaybacks: Int = -1,

        @SerializedName("removed")
        val removed: Boolean = false
) {

    val remainingPlaybacks get() = playbackLimit - registeredPlaybacks
    /**
     * Groups as (limit and count both set) || removed, so removed alone makes it true. With max 5
     * and n 3, two playbacks remain.
     */
    val shouldShowPlaybackLimitDialog get() = !removed && playbackLimit != -1 && registeredPlaybacks != -1 || removed

}
