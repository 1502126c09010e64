/*
 * Finds the recording stop marker that matches a program, and sorts stop markers by creation date.
 */
package app.norvator.tv.norvator.ds.models.stopmarker

import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.stopmarker.RecordingStopMarker
import app.norvator.tv.norvator.model.stopmarker.StopMarker

import java.util.Collections

object UStopMarker {

    @JvmStatic
    fun getStopMarker(stopMarkers: List<RecordingStopMarker>?, program: Program?): RecordingStopMarker? {
        // A null list or program gives null; a match needs equal start time and station ID, and
        // the first match wins.
        if (stopMarkers == null || program == null) return null
        val stationId = program.stationId
        val startTime = program.startTime
        return stopMarkers.firstOrNull { it.program?.startTime == startTime && it.program?.stationId == stationId }
    }

    @JvmStatic
    fun sortByCreationDate(stopMarkers: MutableList<out StopMarker>) {
        // Sorts in place; compareValues puts null creation dates first.
        Collections.sort(stopMarkers, Comparator<StopMarker> { first, second ->
            compareValues(first.creationDate, second.creationDate)
        })
    }
}
