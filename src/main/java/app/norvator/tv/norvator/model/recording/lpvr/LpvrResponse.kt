/*
 * Base result for recording requests, mapped by Gson from "succeeded" and "error"; subclasses add
 * their payload.
 */
package app.norvator.tv.norvator.model.recording.lpvr

import com.google.gson.annotations.SerializedName

open class LpvrResponse {

    @SerializedName("succeeded")
    var isSuccess = false

    @SerializedName("error")
    var error = ""

    companion object {
        const val TIMEOUT = "timeout"
        const val CONFLICT = "conflict"
    }
}
