/*
 * Mutable, Serializable programme record whose fields start empty or zero until filled in.
 */
package app.norvator.tv.norvator.model.program

import java.io.Serializable

/**
 * A broadcast on a channel; times and duration are epoch milliseconds.
 */
open class Program : Serializable {
    var locId: String = ""
    var title: String = ""
    var startTime: Long = 0L
    var endTime: Long = 0L
    /**
     * Stored apart from startTime and endTime; nothing here keeps the three in step.
     */
    var duration: Long = 0L
    var description: String = ""
    var cover: String = ""
    var minimumAge: Int = 0
    var stationId: Long = 0L
    var channelName: String = ""
    var flags: Long = 0L
    var genres: String = ""
    /**
     * Empty by default, never null.
     */
    var credits: List<Credit> = emptyList()
    var seriesId: Int = 0
    var seasonNumber: Int = 0
    var episodeNumber: Int = 0
}
