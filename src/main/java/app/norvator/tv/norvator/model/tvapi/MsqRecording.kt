/*
 * Maps one recording's JSON object to typed fields by the Gson SerializedName keys, with start and
 * end kept as strings.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class MsqRecording(
    @SerializedName("desc") val description: String?,
    @SerializedName("title") val title: String,
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String,
    @SerializedName("images") val images: List<AssetImage>,
    @SerializedName("isWatched") val isWatched: Boolean,
    @SerializedName("channelTitle") val channelTitle: String,
    @SerializedName("channelId") val channelId: String,
    @SerializedName("end") val end: String,
    @SerializedName("start") val start: String,
    @SerializedName("age") val age: Int,
    @SerializedName("watchProgress") val progress: Long
)
