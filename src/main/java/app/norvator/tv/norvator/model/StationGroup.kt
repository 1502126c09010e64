/*
 * Holds a group's name, expiry and station ids; hasStation is a linear search, false until
 * stations are set.
 */
package app.norvator.tv.norvator.model

/**
 * A group of stations sharing recording rules; npvrExpirationTime is in milliseconds, 0 for none.
 */
class StationGroup(val id: Long) {
    var name: String = ""
    var npvrExpirationTime: Long = 0L
    var stations: List<Long> = emptyList()

    fun hasStation(stationId: Long): Boolean = stations.contains(stationId)
}
