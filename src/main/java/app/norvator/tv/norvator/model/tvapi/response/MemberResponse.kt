/*
 * Gson fills one member from JSON; label is the only field typed to accept null.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class MemberResponse(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("label") val label: String?,
    @SerializedName("kids") val kids: Boolean,
    @SerializedName("icon") val icon: String
)
