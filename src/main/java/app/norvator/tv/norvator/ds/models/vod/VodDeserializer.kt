/*
 * Gson deserializer that maps a Vod by reflection and then fills in derived fields: deals,
 * subtitles, a channel icon URL, the trailer flag and translated countries. Subtitles are parsed
 * from either JSON array text or a comma list. The Vod type is set last, from its owner, price,
 * offers and duration. Any exception along the way yields an empty Vod instead of failing the
 * parse.
 */
package app.norvator.tv.norvator.ds.models.vod

import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.ds.models.owner.OwnerUtils
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.owner.Owner
import app.norvator.tv.norvator.model.owner.OwnerType
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.model.vod.VodType

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import org.json.JSONArray

class VodDeserializer(
    val dp: DataProvider,
    val owners: List<Owner>
) : JsonDeserializer<Vod> {

    private fun checkType(vod: Vod) {
        val owner = owners.find { it.id.equals(vod.ownerId) }
        // First match wins: a catchup owner overrides all pricing, and any positive price is TVod
        // whatever the offers. An item is Series only when it is free, has no offers and has zero
        // duration, e.g. price 0, offers 0, duration 0.
        vod.type = when {
            owner != null && OwnerUtils.getOwnerType(owner) === OwnerType.CATCHUP -> VodType.Catchup
            vod.offers > 0 && vod.price == 0 -> VodType.SVod
            vod.price > 0 && vod.offers == 0 -> VodType.TVod
            vod.price > 0 && vod.offers > 0 -> VodType.TVod
            vod.duration == 0L -> VodType.Series
            else -> VodType.VOD
        }
    }

    /**
     * "[\"en\",\"de\"]" is read as a JSON array. Text that is not an array, such as "en, de", is
     * split on ", " with trailing empty pieces dropped, giving the same two entries.
     */
    private fun fromJSONArrayToString(jsonArray: String?): Array<String>? {
        if (jsonArray == null) return null
        return try {
            val array = JSONArray(jsonArray)
            Array(array.length()) { index -> array.optString(index) }
        } catch (ex: org.json.JSONException) {
            // it's ok, simply Json format may not be array
            // just clear array breaks
            try {
                // process Json format if it's single with raw delimiter
                jsonArray.split(", ").dropLastWhile{ it.isEmpty() }.toTypedArray()
            } catch (exj: Exception) {
                exj.printStackTrace()
                null
            }
        }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: java.lang.reflect.Type,
        context: JsonDeserializationContext
    ): Vod = try {
        // A fresh Gson has no adapters registered, so mapping Vod here does not recurse into this
        // deserializer.
        Gson().fromJson(json, Vod::class.java).apply {
            UVod.processDeals(this, dp)

            // Without the key, subtitles keeps whatever the reflective mapping set.
            if (json.asJsonObject.has("subs")) {
                // A plain string is split without its quotes; a JSON null gives no subtitles
                val subs = json.asJsonObject.get("subs")
                subtitles = fromJSONArrayToString(if (subs.isJsonPrimitive) subs.asString else if (subs.isJsonNull) null else subs.toString())
            }

            if (channelName.isNotEmpty()) {
                channelIconUrl = UChannel.buildChannelIconUrl(dp, channelName)
            }

            hasTrailerUrl = (flags.toInt() and 0x04) != 0
            UVod.translateCountries(this)
            // The type is decided last, after every earlier step in this block has run.
            checkType(this)
        }
    } catch (ex: Exception) {
        Vod()
    }
}
