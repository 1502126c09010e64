/*
 * Reminder for a program, serialized by Gson with date, channel name and lookup id; program is
 * @Transient, so Gson skips it.
 */
package app.norvator.tv.norvator.model.reminder

import app.norvator.tv.norvator.model.program.Program
import com.google.gson.annotations.SerializedName

class Reminder {

    @SerializedName("date")
    var date: Long = 0

    @Transient
    var program: Program? = null

    lateinit var programLocId: String

    @SerializedName("channelName")
    var channelName: String = ""

    @SerializedName("lookupId")
    var lookupId: String = ""
}
