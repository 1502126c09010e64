/*
 * Serializable credit entry; occupation stays null until it is assigned.
 */
package app.norvator.tv.norvator.model.program

import java.io.Serializable

/**
 * A person taking part in a programme.
 */
class Credit : Serializable {
    var personName: String = ""
    var occupation: Occupation? = null

    enum class Occupation {
        DIRECTOR, SCRIPTWRITER, PRODUCER, PRESENTER, GUEST, COMMENTATOR, ACTOR
    }
}
