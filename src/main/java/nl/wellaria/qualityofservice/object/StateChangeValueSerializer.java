/*
 * Gson serializer for StateChangeValue. It serializes through the injected Gson, then removes each
 * of the br, ps and aob keys whose getter returns exactly -1. Any other value is still written,
 * including 0 or -2.
 */
package nl.wellaria.qualityofservice.object;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class StateChangeValueSerializer implements JsonSerializer<StateChangeValue> {

    private final Gson gson;

    public StateChangeValueSerializer(Gson gson) {
        this.gson = gson;
    }

    @Override
    public JsonElement serialize(StateChangeValue src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = this.gson.toJsonTree(src).getAsJsonObject();
        if (src.getBr() == -1) {
            object.remove("br");
        }
        if (src.getPs() == -1) {
            object.remove("ps");
        }
        if (src.getAob() == -1) {
            object.remove("aob");
        }
        return object;
    }
}
