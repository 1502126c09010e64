/*
 * Parses a device profile: a nullable device name and branding, plus ui and system sections that
 * are declared non-nullable and parsed by their own response types.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.Branding
import com.google.gson.annotations.SerializedName

data class DeviceProfileResponse(
    @SerializedName("device")
    val device: String?,
    @SerializedName("ui")
    val ui: UiStructureResponse,
    @SerializedName("system")
    val system: SystemResponse,
    @SerializedName("branding")
    val branding: Branding?
)
