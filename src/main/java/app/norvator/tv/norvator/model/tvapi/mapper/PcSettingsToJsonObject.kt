/*
 * Serializes PcSettings into a Gson JSON tree and returns it as a JsonObject, the reverse of
 * JsonObjectToPcSettings.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.PcSettings

import com.google.gson.Gson
import com.google.gson.JsonObject

internal object PcSettingsToJsonObject : (PcSettings) -> JsonObject {
    override fun invoke(pcSettings: PcSettings): JsonObject {
        return Gson().toJsonTree(pcSettings).asJsonObject
    }
}
