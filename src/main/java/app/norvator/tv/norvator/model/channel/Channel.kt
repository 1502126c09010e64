/*
 * Mutable, Serializable channel record whose fields start empty, zero or false.
 */
package app.norvator.tv.norvator.model.channel

import java.io.Serializable

/**
 * A TV channel as the guide and the recordings know it. The subscribe* values are offer masks:
 * above 0 means the user's offers include that service.
 */
open class Channel : Serializable {
    var title: String = ""
    var number: Int = 0
    var flags: Long = 0L
    var iconUrl: String = ""
    /**
     * isStreamable checks only this field, and a blank string counts as no stream.
     */
    var url: String = ""
    var langStationId: Long = 0L
    var hasStream: Boolean = false
    var canUserPlayIt: Boolean = false
    var subscribeLive: Long = 0L
    var subscribeReplay: Long = 0L
    var subscribeRestart: Long = 0L
    var npvrOffer: Long = 0L
    var mobileDataAllowedInOffer: Boolean = false
    var availablePickMix: Boolean = false
    var isNpvrOnCommunityLevel: Boolean = false
    var isReplayOnCommunityLevel: Boolean = false
    var isRestartOnCommunityLevel: Boolean = false

    /**
     * A channel with a stream address can be played whatever its offer bits say.
     */
    fun isStreamable(): Boolean = url.isNotBlank()

    /**
     * Builds a new plain Channel and assigns every field by hand, so any field added to Channel
     * must be added here too or copies get its default. A subclass's own fields are not carried
     * over.
     */
    fun copy(): Channel = Channel().also {
        it.title = title
        it.number = number
        it.flags = flags
        it.iconUrl = iconUrl
        it.url = url
        it.langStationId = langStationId
        it.hasStream = hasStream
        it.canUserPlayIt = canUserPlayIt
        it.subscribeLive = subscribeLive
        it.subscribeReplay = subscribeReplay
        it.subscribeRestart = subscribeRestart
        it.npvrOffer = npvrOffer
        it.mobileDataAllowedInOffer = mobileDataAllowedInOffer
        it.availablePickMix = availablePickMix
        it.isNpvrOnCommunityLevel = isNpvrOnCommunityLevel
        it.isReplayOnCommunityLevel = isReplayOnCommunityLevel
        it.isRestartOnCommunityLevel = isRestartOnCommunityLevel
    }
}
