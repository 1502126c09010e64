/*
 * Gson request body with four string fields, each mapped by @SerializedName to a JSON key of the
 * same name.
 */
package app.norvator.tv.norvator.model.cast

import com.google.gson.annotations.SerializedName

data class MirrorTokenRequest(
    @SerializedName("mirrorType") val mirrorType: String,
    @SerializedName("friendlyName") val friendlyName: String,
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("deviceModel") val deviceModel: String
)
