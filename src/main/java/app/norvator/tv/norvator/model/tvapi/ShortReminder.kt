/*
 * Reminder reference that Gson maps from one JSON id field.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class ShortReminder(
    @SerializedName("id") val id: String
)
