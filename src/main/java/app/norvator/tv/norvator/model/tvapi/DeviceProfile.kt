/*
 * Bundles a device's configuration: UI structure, translations, collection names, and optional
 * settings drawn from several response types.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.AgamaConfig
import app.norvator.tv.norvator.model.tvapi.response.SystemResponse
import app.norvator.tv.norvator.model.tvapi.response.Translations

data class DeviceProfile(
        val ui: UiStructure,
        val translation: Translations,
        val areMembersEnabled: Boolean,
        val agamaConfig: AgamaConfig?,
        val discoveryPageName: String?,
        val relatedCollection: String,
        val epgCollection: String,
        val openXParams: String?,
        val labelVariables: LabelVariablesData,
        val system: SystemResponse?
) {
    data class LabelVariablesData(
            val brandName: String?,
            val customerPhone: String?,
            val websiteUrl: String?
    ) {
        /**
         * Flattens a possibly null LabelVariables into three nullable fields. A null source gives
         * all three as null, so callers never need a null check on the holder itself.
         */
        constructor(labelVariables: LabelVariables?) : this(
                labelVariables?.brandName,
                labelVariables?.customerPhone,
                labelVariables?.websiteUrl
        )
    }
}
