/*
 * Holds, in one Gson-mapped data class, the parameter fields that a message-queue query can carry,
 * with Choice nested for lists of labelled options. Every property is nullable and defaults to
 * null, so a caller sets only the fields a given message needs. The @SerializedName keys fix the
 * JSON names, which often differ from the Kotlin names.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

data class Params(
        @SerializedName("id") val id: String? = null,
        @SerializedName("sst") val sessionInitTime: Long? = null,
        @SerializedName("type") val type: String? = null,
        @SerializedName("position") val position: Int? = null,
        @SerializedName("startPosition") val startPosition: Long? = null,
        @SerializedName("actor") val actor: Actor? = null,
        @SerializedName("blob") val blob: String? = null,
        @SerializedName("assetId") val assetId: String? = null,
        @SerializedName("label") val label: String? = null,
        @SerializedName("choices") val choices: List<Choice>? = null,
        @SerializedName("timeout") val timeout: Int? = null,
        @SerializedName("userCode") val userCode: Int? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("version") val playerVersion: String? = null,
        @SerializedName("conn") val connectionType: ConnectionType? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("channelId") val channelId: String? = null,
        @SerializedName("duration") val duration: Int? = null,
        @SerializedName("interval") val interval: Interval? = null,
        @SerializedName("startAt") val startAt: String? = null,
        @SerializedName("url") val url: String? = null,
        @SerializedName("bitrate") val bitrate: Int? = null,
        @SerializedName("state") val playerState: PlayerState? = null,
        @SerializedName("aob") val averageBitrate: Int? = null,
        @SerializedName("drops") val drops: Int? = null,
        @SerializedName("ces") val ces: Int? = null,
        @SerializedName("cpu") val cpuUsage: Int? = null,
        @SerializedName("mem") val memory: Int? = null
) {
    // Unlike the Params fields, label and value are non-nullable and have no defaults, so a Choice
    // built in Kotlin must supply both.
    data class Choice(
            @SerializedName("label") val label: String,
            @SerializedName("value") val value: String
    )
}
