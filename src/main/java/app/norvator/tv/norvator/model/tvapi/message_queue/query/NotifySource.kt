/*
 * Gson uses the lowercase names "player" and "recordings" for these.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

/**
 * What a notify message is about.
 */
enum class NotifySource {
    @SerializedName("player") PLAYER,
    @SerializedName("recordings") RECORDINGS
}
