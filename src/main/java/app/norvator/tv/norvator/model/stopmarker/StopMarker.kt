package app.norvator.tv.norvator.model.stopmarker

import java.io.Serializable

/**
 * Base of everything that keeps the position where playback stopped.
 */
open class StopMarker : Serializable
