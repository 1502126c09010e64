/*
 * Picks the seek bar mode for each stream type. REPLAY and PVR share a mode, and so do VOD and
 * TRAILER.
 */
package app.norvator.tv.norvator.cast

import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.playback.seekbar.PlayerSeekBarControl

/**
 * The seek bar's mode for a stream type.
 */
object StreamTypeMapper {
    /**
     * The when is exhaustive, so a new StreamType value will not compile until it is mapped here.
     */
    fun map(type: StreamType): Int = when (type) {
        StreamType.LIVE_TV -> PlayerSeekBarControl.MODE_LIVE
        StreamType.RESTART -> PlayerSeekBarControl.MODE_RESTART
        StreamType.REPLAY, StreamType.PVR -> PlayerSeekBarControl.MODE_REPLAY
        StreamType.VOD, StreamType.TRAILER -> PlayerSeekBarControl.MODE_VOD
    }
}
