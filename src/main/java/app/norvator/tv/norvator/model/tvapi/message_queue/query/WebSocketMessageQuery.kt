/*
 * Wraps a message body with its type, an optional device address and reference id, and a
 * timestamp, all under short JSON keys.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import app.norvator.tv.norvator.model.tvapi.getNowInTvApi
import app.norvator.tv.norvator.model.tvapi.getTvApiDateFormat

import com.google.gson.annotations.SerializedName

/**
 * timeStamp defaults to the current time from getNowInTvApi(), formatted by getTvApiDateFormat(),
 * when the instance is built; it is a var, so it can be reassigned later.
 */
data class WebSocketMessageQuery(
        @SerializedName("t") val type: MessageType,
        @SerializedName("d") val data: MessageDataQuery,
        @SerializedName("a") val deviceAddress: String? = null,
        @SerializedName("ts") var timeStamp: String = getNowInTvApi().getTvApiDateFormat(),
        @SerializedName("re") val referenceId: String? = null
)
