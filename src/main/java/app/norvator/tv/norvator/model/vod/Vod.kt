/*
 * Open Serializable record with an id and a title, both empty by default.
 */
package app.norvator.tv.norvator.model.vod

import java.io.Serializable

/**
 * A video-on-demand title.
 */
open class Vod : Serializable {
    var id: String = ""
    var title: String = ""
}
