/*
 * Request body carrying a list of strings under the JSON key "delete".
 */
package app.norvator.tv.norvator.model.reminder

import com.google.gson.annotations.SerializedName

data class ReminderUpdateRequest(@SerializedName("delete") val delete: List<String>)
