package app.norvator.tv.norvator.model.program

import java.io.Serializable

/**
 * A broadcast on a channel; times are epoch milliseconds.
 */
open class Program : Serializable {
    var title: String = ""
    var startTime: Long = 0L
    var endTime: Long = 0L
    var description: String = ""
    var cover: String = ""
    var minimumAge: Int = 0
}
