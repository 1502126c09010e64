/*
 * Holds the two string fields that Gson maps from the ssoService and ssoCompanyName JSON keys.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

data class M7SsoAuthenticationMechanism(
    @SerializedName("ssoService")
    val ssoService: String,
    @SerializedName("ssoCompanyName")
    val ssoCompanyName: String
)
