/*
 * Gson-mapped consent section, shaped like ConsentData but holding raw ConsentOption entries
 * instead of Consent.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

data class ConsentProperties(
        @SerializedName("label")
        val label: String,
        @SerializedName("textLabel")
        val textLabel: String,
        @SerializedName("options")
        val options: List<ConsentOption>
)
