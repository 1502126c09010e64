/*
 * Gson reads the "icons" array into MemberIconResponse entries, keeping their order.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class MemberIconsListResponse(
    @SerializedName("icons") val icons: List<MemberIconResponse>
)
