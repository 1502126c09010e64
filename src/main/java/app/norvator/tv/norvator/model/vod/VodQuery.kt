/*
 * Serializable VOD search by actor, director or genre, with catchup and landscape-poster flags.
 */
package app.norvator.tv.norvator.model.vod

import java.io.Serializable

data class VodQuery @JvmOverloads constructor(val query: String, val field: Field, val isCatchup: Boolean = false, var isLandPosters: Boolean = false) : Serializable {

    enum class Field(val type: String) {
        ACTOR("actor"),
        DIRECTOR("director"),
        GENRE("genre")
    }
}
