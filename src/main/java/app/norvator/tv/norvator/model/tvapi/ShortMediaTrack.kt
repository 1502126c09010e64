/*
 * Gson-mapped media track with an id, a language and a TEXT or AUDIO type.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class ShortMediaTrack(
    @SerializedName("id") val id: String,
    @SerializedName("language") val language: String,
    @SerializedName("type") val type: MediaTrackType
) {
    enum class MediaTrackType(type: String) {
        TEXT("TEXT"),

        AUDIO("AUDIO")
    }
}
