/*
 * Holds a mutable list of channels that can be duplicated: copy builds a new holder from
 * per-channel copies, and copyValues refills this holder's existing list with copies of another
 * holder's channels.
 */
package app.norvator.tv.norvator.ds.models.channel

import app.norvator.tv.norvator.model.Copyable
import app.norvator.tv.norvator.model.channel.Channel

class CloneableChannelsList(var channels: MutableList<Channel> = mutableListOf()) : Copyable<CloneableChannelsList> {
    override fun copy(): CloneableChannelsList {
        return CloneableChannelsList().also {
            it.channels = channels.map { it.copy() }.toMutableList()
        }
    }

    override fun copyValues(original: CloneableChannelsList) {
        // The list object is cleared and refilled rather than replaced, so any code holding a
        // reference to channels sees the new contents.
        channels.clear()
        channels.addAll(original.channels.map { it.copy() })
    }
}
