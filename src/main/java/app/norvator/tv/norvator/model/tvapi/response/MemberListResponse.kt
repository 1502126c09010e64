/*
 * Gson reads the "members" array and the integer "maxMembers" into one value.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class MemberListResponse(
    @SerializedName("members") val members: List<MemberResponse>,
    @SerializedName("maxMembers") val maxMembers: Int
)
