/*
 * Models the JSON body of a login request as a Gson-mapped data class; where @SerializedName gives
 * another name, the JSON key differs from the property, so token is written under the key
 * sapiToken.
 */
package app.norvator.tv.norvator.model.login

import com.google.gson.annotations.SerializedName

/**
 * The last three parameters are optional: oldToken and provisionData default to null, while
 * memberId defaults to the string "0".
 */
data class TvApiLoginRequest(@SerializedName("sapiToken") val token: String,
                             @SerializedName("deviceModel") val deviceModel: String,
                             @SerializedName("deviceType") val deviceType: String,
                             @SerializedName("osVersion") val osVersion: String,
                             @SerializedName("appVersion") val appVersion: String,
                             @SerializedName("deviceSerial") val deviceSerial: String,
                             @SerializedName("deviceOem") val deviceOem: String,
                             @SerializedName("brand") val brand: String,
                             @SerializedName("oldToken") val oldToken: String? = null,
                             @SerializedName("memberId") val memberId: String? = "0",
                             @SerializedName("provisionData") val provisionData: String? = null)
