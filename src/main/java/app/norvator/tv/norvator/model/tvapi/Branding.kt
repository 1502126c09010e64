/*
 * Gson model of the branding object: ad parameters as one raw string, plus brand name, customer
 * phone and website in a nested object. Every field is nullable, since keys may be absent.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * The device profile's "branding" object.
 */
data class Branding(
    @SerializedName("openXParams") val openXParams: String?,
    @SerializedName("labelVariables") val labelVariables: LabelVariables?
)

data class LabelVariables(
    @SerializedName("brandName") val brandName: String?,
    @SerializedName("customerPhone") val customerPhone: String?,
    @SerializedName("websiteUrl") val websiteUrl: String?
)
