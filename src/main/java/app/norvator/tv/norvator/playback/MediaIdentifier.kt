/*
 * A Serializable value naming what to play, so it can ride in an Intent extra. Only autoPlay
 * changes after construction, and enableAutoPlay can only turn it on.
 */
package app.norvator.tv.norvator.playback

import java.io.Serializable

/**
 * What to play: an asset of the TV API, or a VOD title by its id, and whether it starts at once.
 */
class MediaIdentifier(val type: Type, val assetId: String, private var autoPlay: Boolean = false) : Serializable {

    enum class Type { ASSET, VOD }

    fun enableAutoPlay() {
        autoPlay = true
    }

    fun isAutoPlay(): Boolean = autoPlay

    /** A copy to play again from the start. */
    fun refresh(): MediaIdentifier = MediaIdentifier(type, assetId, autoPlay)
}
