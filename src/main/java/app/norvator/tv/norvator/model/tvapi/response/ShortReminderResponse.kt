/*
 * Wraps the JSON "reminders" array, which Gson maps element by element onto ShortReminder objects.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.ShortReminder

import com.google.gson.annotations.SerializedName

data class ShortReminderResponse(
    @SerializedName("reminders")
    val reminders: List<ShortReminder>
)
