/*
 * Holds two strings read from the JSON keys "websocket" and "longpoll".
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class MessageQueueResponse(
    @SerializedName("websocket") val webSocket: String,
    @SerializedName("longpoll") val longPoll: String
)
