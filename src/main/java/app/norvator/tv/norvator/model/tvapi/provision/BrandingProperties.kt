/*
 * Gson-mapped branding settings; all three fields are nullable, so any of them may be missing from
 * the JSON.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

data class BrandingProperties(
        @SerializedName("labelVariables")
        val labelVariables: Map<String, String>?,
        @SerializedName("openXZones")
        val openXZones: Map<String, Int>?,
        @SerializedName("openXParams")
        val openXParams: String?
)
