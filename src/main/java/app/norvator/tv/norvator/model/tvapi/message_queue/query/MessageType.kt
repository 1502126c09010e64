/*
 * Kinds of message-queue message, which Gson serializes under their lowercase names.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

enum class MessageType {
    @SerializedName("procedure") PROCEDURE,
    @SerializedName("notify") NOTIFY,
    @SerializedName("control") CONTROL,
    @SerializedName("error") ERROR
}
