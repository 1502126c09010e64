/*
 * Holds one discovery row decoded by Gson: a title, a query that fills it, and optional display
 * and refresh settings.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRowType
import com.google.gson.annotations.SerializedName

/**
 * Gson skips Kotlin null checks, so a missing title or query still arrives as null.
 */
data class DiscoveryRowResponse(
    @SerializedName("title") val title: String,
    @SerializedName("type") val type: DiscoveryRowType?,
    @SerializedName("imageType") val imageType: AdapterImageType?,
    @SerializedName("query") val query: String,
    @SerializedName("clickAction") val clickAction: String?,
    @SerializedName("hideTitle") val hideTitle: Boolean?,
    @SerializedName("style") val style: String?,
    @SerializedName("refresh") val refresh: Int?,
)
