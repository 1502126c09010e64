/*
 * Player states as Gson writes them, in lowercase, in message-queue messages.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

enum class PlayerState {
    @SerializedName("playing") PLAYING,
    @SerializedName("paused") PAUSED,
    @SerializedName("buffering") BUFFERING,
    @SerializedName("stopped") STOPPED
}
