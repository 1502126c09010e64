/*
 * Maps a provision JSON object into five parts, with the system part reusing SystemResponse.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import app.norvator.tv.norvator.model.tvapi.response.SystemResponse
import com.google.gson.annotations.SerializedName

data class Provision(
    @SerializedName("session") val session: SessionProperties?,
    @SerializedName("system") val system: SystemResponse?,
    @SerializedName("authenticators") val authenticators: AuthenticationMechanisms?,
    @SerializedName("branding") val branding: BrandingProperties,
    @SerializedName("consent") val consent: ConsentProperties?
)
