/*
 * Gson maps the lowercase JSON strings to these constants; an unknown string gives null.
 */
package app.norvator.tv.norvator.model.channel

import com.google.gson.annotations.SerializedName

/**
 * Why a pick-and-mix offer can or cannot take another pick.
 */
enum class CanPickReason {
    @SerializedName("ok") OK,
    @SerializedName("maxpicks") MAX_PICKS,
    @SerializedName("locked") LOCKED
}
