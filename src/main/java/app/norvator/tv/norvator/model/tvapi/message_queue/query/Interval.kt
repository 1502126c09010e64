/*
 * Gson reads and writes these as "daily" and "weekly".
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

/**
 * How often a recurring recording repeats.
 */
enum class Interval {
    @SerializedName("daily") DAILY,
    @SerializedName("weekly") WEEKLY
}
