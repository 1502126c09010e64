/*
 * Keeps the "epg" JSON object raw, as an untyped Gson tree.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class EpgScheduleResponse(
    @SerializedName("epg") val body: JsonObject
)
