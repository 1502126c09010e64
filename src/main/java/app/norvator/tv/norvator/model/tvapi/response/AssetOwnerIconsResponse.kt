/*
 * One owner icon, read from JSON: its image url, a format string and a bg value.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class AssetOwnerIconsResponse(
    @SerializedName("bg") val bg: String,
    @SerializedName("format") val format: String,
    @SerializedName("url") val url: String,
)
