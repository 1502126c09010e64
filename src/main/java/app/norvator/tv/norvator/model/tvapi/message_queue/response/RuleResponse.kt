/*
 * Gson-mapped rule read from a message queue response: a type, title and id, plus a Params block
 * whose fields all are optional.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.message_queue.query.Interval

import com.google.gson.annotations.SerializedName

data class RuleResponse(
        @SerializedName("type")
        val type: String,
        @SerializedName("params")
        val params: Params,
        @SerializedName("title")
        val title: String,
        @SerializedName("id")
        val id: String
) {
    /**
     * Every field defaults to null, so Kotlin also generates a no-argument constructor, and any
     * key missing from the JSON stays null; nothing here checks which fields a given rule type
     * fills.
     */
    data class Params(
            @SerializedName("startAt")
            val startAt: String? = null,
            @SerializedName("channelId")
            val channelId: String? = null,
            @SerializedName("channelTitle")
            val channelTitle: String? = null,
            @SerializedName("duration")
            val duration: Int? = null,
            @SerializedName("interval")
            val interval: Interval? = null
    )
}
