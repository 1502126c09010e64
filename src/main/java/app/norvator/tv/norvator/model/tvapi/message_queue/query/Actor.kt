/*
 * Enumerates the two actor values, each serialized by Gson under a lowercase name.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

enum class Actor {
    @SerializedName("player") PLAYER,
    @SerializedName("user") USER
}
