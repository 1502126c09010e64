/*
 * Gson serializer for QosObject. It writes every field through the injected Gson, then drops the
 * psd key when psd is zero or negative. For example, psd 0 is omitted and psd 1 is kept.
 */
package nl.wellaria.qualityofservice.object;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class QosObjectSerializer implements JsonSerializer<QosObject> {

    private final Gson gson;

    public QosObjectSerializer(Gson gson) {
        this.gson = gson;
    }

    @Override
    public JsonElement serialize(QosObject src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = this.gson.toJsonTree(src).getAsJsonObject();
        if (src.getPsd() <= 0) {
            object.remove("psd");
        }
        return object;
    }
}
