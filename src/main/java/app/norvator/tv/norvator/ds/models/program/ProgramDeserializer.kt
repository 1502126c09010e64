/*
 * Builds a Program from a JSON object, or from the first element when the input is an array, by
 * plain Gson mapping followed by filling derived fields. The cover is prefixed with the
 * DataProvider's image base URL, and start time, end time and station id are cracked from locId by
 * UProgram. Genres are flattened to one string and credits are parsed with CreditDeserializer. An
 * empty object or any exception yields a blank Program().
 */
package app.norvator.tv.norvator.ds.models.program

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.program.Credit
import app.norvator.tv.norvator.model.program.Program
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ProgramDeserializer(val dp: DataProvider) : JsonDeserializer<Program?> {
    private val gson = Gson()

    override fun deserialize(
        jsonElement: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Program {
        return try {
            val jsonObject = if (jsonElement is JsonArray) {
                jsonElement.get(0).asJsonObject
            } else {
                jsonElement.asJsonObject
            }
            if (jsonObject.entrySet().size == 0) {
                return Program()
            }
            val program = gson.fromJson(jsonObject, Program::class.java)
            // prefix the relative cover path with the image base URL
            program.cover =
                if (program.cover.isEmpty()) "" else dp.endpoints().imageBaseUrl() + program.cover
            program.startTime = UProgram.crackLocIdForStartTime(program.locId)
            program.endTime = UProgram.crackLocIdForEndTime(program.locId)
            program.stationId = UProgram.crackLocIdForStationId(program.locId)
            if (jsonObject.has("genres")) {
                val genresJArray = jsonObject.getAsJsonArray("genres")
                if (genresJArray.size() > 0) {
                    // joinToString renders each JsonElement as JSON, so string genres keep their
                    // quotes: ["Drama","News"] becomes "Drama", "News" and then Drama, News after
                    // the replace.
                    program.genres = genresJArray.joinToString(", ")
                    program.genres = program.genres.replace("\"", "")
                }
            }
            if (jsonObject.has("credits")) {
                val creditListType: Type =
                    object : TypeToken<List<Credit>?>() {}.type
                program.credits = GsonBuilder()
                    .registerTypeAdapter(Credit::class.java, CreditDeserializer())
                    .create().fromJson(jsonObject["credits"], creditListType)
            }
            program
        } catch (e: Exception) {
            Program()
        }
    }

}
