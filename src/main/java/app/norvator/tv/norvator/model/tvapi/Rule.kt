/*
 * A rule read by Gson with a type, title and id, plus optional start time, channel, duration and
 * repeat interval that stay null when absent.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.message_queue.query.Interval

import com.google.gson.annotations.SerializedName

data class Rule(
    @SerializedName("type")val type: String,
    @SerializedName("title") val title: String,
    @SerializedName("id") val id: String,

    @SerializedName("startAt") val startAt: String? = null,
    @SerializedName("channelId") val channelId: String? = null,
    @SerializedName("channelTitle") val channelTitle: String? = null,
    @SerializedName("duration") val duration: Int? = null,
    @SerializedName("interval") val interval: Interval? = null
)
