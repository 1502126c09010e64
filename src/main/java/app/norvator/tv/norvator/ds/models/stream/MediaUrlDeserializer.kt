/*
 * Deserializes MediaUrl: a JSON object maps normally, any other value is read as a string into
 * error, and any failure yields an empty MediaUrl.
 */
package app.norvator.tv.norvator.ds.models.stream

import app.norvator.tv.norvator.model.stream.MediaUrl

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class MediaUrlDeserializer: JsonDeserializer<MediaUrl> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): MediaUrl {
        return try {
            if (json.isJsonObject)
                // A fresh Gson has no custom deserializer, so this does not recurse into itself.
                Gson().fromJson(json, MediaUrl::class.java)
            else
                MediaUrl().apply { error = json.asString }
        } catch (e: Exception) {
            MediaUrl()
        }
    }
}
