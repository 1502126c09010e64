/*
 * Network types, written by Gson as lowercase strings in message-queue queries.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

enum class ConnectionType {
    @SerializedName("wifi") WIFI,
    @SerializedName("ethernet") ETHERNET,
    @SerializedName("mobile") MOBILE
}
