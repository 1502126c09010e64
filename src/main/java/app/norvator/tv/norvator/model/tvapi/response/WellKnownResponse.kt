/*
 * Gson model naming the related and EPG collections; either may be absent, and the companion holds
 * fallback names "related" and "epg".
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class WellKnownResponse(
        @SerializedName("relatedCollection")
        val relatedCollection: String?,
        @SerializedName("epgCollection")
        val epgCollection: String?
) {

    companion object {
        const val DEFAULT_RELATED_COLLECTION = "related"
        const val DEFAULT_EPG_COLLECTION = "epg"
    }
}
