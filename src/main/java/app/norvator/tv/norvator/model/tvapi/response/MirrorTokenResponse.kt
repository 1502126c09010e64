/*
 * Gson reads the single JSON "token" string into this immutable value.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class MirrorTokenResponse(
    @SerializedName("token") val token: String
)
