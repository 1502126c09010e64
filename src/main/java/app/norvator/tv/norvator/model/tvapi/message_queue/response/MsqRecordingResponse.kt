/*
 * Gson shape of one recording entry, with nested playback and channel details. Gson fills the
 * fields by reflection, so a missing key can still leave null in a non-null Kotlin field.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.AssetImage

import com.google.gson.annotations.SerializedName

data class MsqRecordingResponse(
    @SerializedName("desc")
    val description: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("params")
    val params: Params,
    @SerializedName("images")
    val images: List<AssetImage>
) {

    /**
     * The JSON key watchProgress is read into progress; channelId is the only nullable field here.
     */
    data class Params(
        @SerializedName("isWatched")
        val isWatched: Boolean,
        @SerializedName("channelTitle")
        val channelTitle: String,
        @SerializedName("channelId")
        val channelId: String?,
        @SerializedName("end")
        val end: String,
        @SerializedName("start")
        val start: String,
        @SerializedName("age")
        val age: Int,
        @SerializedName("watchProgress")
        val progress: Long
    )
}
