/*
 * Turns a JSON object into a Credit by letting a plain Gson map its fields, then sets the
 * occupation from the numeric "r" value when that key is present.
 */
package app.norvator.tv.norvator.ds.models.program

import app.norvator.tv.norvator.model.program.Credit
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CreditDeserializer : JsonDeserializer<Credit> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Credit {
        val jsonObject = json.asJsonObject
        // A new plain Gson is used rather than context, which would route back into this adapter
        // when it is registered for Credit.
        val credit = Gson().fromJson(jsonObject, Credit::class.java)
        // When "r" is absent, occupation keeps whatever the plain mapping gave it.
        if (jsonObject.has("r")) {
            // numeric role flag; anything unknown is treated as an actor
            val occupation = when (jsonObject.get("r").asInt) {
                1 -> Credit.Occupation.DIRECTOR
                2 -> Credit.Occupation.SCRIPTWRITER
                3 -> Credit.Occupation.PRODUCER
                4 -> Credit.Occupation.PRESENTER
                5 -> Credit.Occupation.GUEST
                6 -> Credit.Occupation.COMMENTATOR
                else -> Credit.Occupation.ACTOR
            }
            credit.occupation = occupation
        }

        return credit
    }
}
