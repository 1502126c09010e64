/*
 * Open base whose open properties let subclasses override all three values; each starts at zero.
 */
package app.norvator.tv.norvator.model.stopmarker

import java.io.Serializable

/**
 * Base of everything that keeps the position where playback stopped: the position and the length
 * of what played, in milliseconds, and when the marker was made.
 */
open class StopMarker : Serializable {
    open var position: Long = 0L
    open var duration: Long = 0L
    open var creationDate: Long = 0L
}
