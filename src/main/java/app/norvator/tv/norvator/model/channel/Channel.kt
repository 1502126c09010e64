package app.norvator.tv.norvator.model.channel

import java.io.Serializable

/**
 * A TV channel as the guide and the recordings know it.
 */
open class Channel : Serializable {
    var title: String = ""
    var flags: Long = 0L
    var iconUrl: String = ""
    var langStationId: Long = 0L
}
