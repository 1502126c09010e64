/*
 * Four-field recording record whose start and end values map to the JSON keys start and end.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class ShortRecording(
    @SerializedName("id") val id: String,
    @SerializedName("channelId") val channelId: String,
    @SerializedName("start") val start: String,
    @SerializedName("end") val end: String
)
