/*
 * Pairs a url with the list of available language strings decoded by Gson.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class LanguageResponse(
    @SerializedName("url") val url: String,
    @SerializedName("available") val available: List<String>
)
