/*
 * Models the login response as Gson reads it; the JSON key consent is mapped to the property
 * hasConsentBeenGiven.
 */
package app.norvator.tv.norvator.model.login

import com.google.gson.annotations.SerializedName

/**
 * Only reload is declared with a nullable type, so it can hold null as well as true or false.
 */
data class TvApiLoginResult(@SerializedName("token") val token: String = "",
                            @SerializedName("reload") val reload: Boolean?,
                            @SerializedName("userName") val userName: String,
                            @SerializedName("communityName") val communityName: String,
                            @SerializedName("brandName") val brandName: String,
                            @SerializedName("consent") val hasConsentBeenGiven: Boolean)
