/*
 * Holds a cue point as an absolute string and a relative integer, either possibly null.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class CuePointResponse(
    @SerializedName("absolute")
    val absolute: String?,
    @SerializedName("relative")
    val relative: Int?
)
