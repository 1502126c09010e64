/*
 * Builds a StationGroup from a compact JSON object with short keys. Every key except "f" must be
 * present.
 */
package app.norvator.tv.norvator.ds.models

import app.norvator.tv.norvator.model.StationGroup

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * Custom deserializer for [StationGroup].
 */
class StationGroupDeserializer : JsonDeserializer<StationGroup> {

    /**
     * A TypeToken keeps the generic List<Long> type that Gson needs to parse "ss"; a plain class
     * literal would lose it to erasure.
     */
    private val LONG_LIST_TYPE: Type = object : TypeToken<List<Long>>() {}.type

    override fun deserialize(
        json: JsonElement, typeOfT: Type,
        context: JsonDeserializationContext?
    ): StationGroup {
        val jsonObject = json.asJsonObject
        // A missing "id", "n", "net", "ss" or "ff" key yields a null element, and reading it
        // throws. Example: {"id":3,"n":"News","net":7200,"ss":[10,11],"ff":0} gives group 3 with
        // two stations and flags 0.
        val stationGroup = StationGroup(jsonObject["id"].asInt)
        stationGroup.name = jsonObject["n"].asString
        stationGroup.npvrExpirationTime = jsonObject["net"].asLong
        val gson = Gson()
        stationGroup.stations =
            gson.fromJson<List<Long>>(jsonObject["ss"].asJsonArray, LONG_LIST_TYPE)

        val flags = if (jsonObject.has("f")) {
            jsonObject["f"].asInt
        } else {
            // Default 0
            0
        }
        // The whole "f" integer is stored unchanged in this field.
        stationGroup.flagLimitRecommendationsToThisGroup = flags

        stationGroup.fastForwardDisabledPeriod = jsonObject["ff"].asLong
        return stationGroup
    }
}
