package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

/**
 * The provisioning's "authenticators" object: the ways a user may log in on this device, and the
 * single sign-on service when one is offered.
 */
data class AuthenticationMechanisms(
    @SerializedName("types") val types: List<String>?,
    @SerializedName("m7Sso") val m7Sso: M7SsoAuthenticationMechanism? = null
)
