/*
 * Gson-mapped consent choice as received; only setting and optOutConfirmLabel are nullable.
 * Consent's secondary constructor copies all of these fields and adds isAllowed.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

data class ConsentOption(
        @SerializedName("label")
        val label: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("setting")
        val setting: String?,
        @SerializedName("textLabel")
        val textLabel: String,
        @SerializedName("optIn")
        val optIn: Boolean,
        @SerializedName("optOutConfirmLabel")
        val optOutConfirmLabel: String?
)
