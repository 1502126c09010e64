/*
 * Gson maps a JSON object's "url" string into this immutable value.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class MemberIconResponse(
    @SerializedName("url") val url: String
)
