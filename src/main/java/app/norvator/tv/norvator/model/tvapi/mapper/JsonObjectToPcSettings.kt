/*
 * Deserializes a JSON object into PcSettings through a new Gson instance, and can be passed
 * directly as a (JsonObject) -> PcSettings function.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.PcSettings

import com.google.gson.Gson
import com.google.gson.JsonObject

internal object JsonObjectToPcSettings : (JsonObject) -> PcSettings {
    override fun invoke(json: JsonObject): PcSettings {
        return Gson().fromJson(json, PcSettings::class.java)
    }
}
