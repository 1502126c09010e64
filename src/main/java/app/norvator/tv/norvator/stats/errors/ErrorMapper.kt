/*
 * Turns error codes and string resources into user-facing text that ends with a code in
 * parentheses, and turns ErrorRecords into JSON for the server.
 */
package app.norvator.tv.norvator.stats.errors

import android.content.Context
import androidx.annotation.StringRes
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.playback.root.RootType
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import nl.wellaria.tnd.R

/**
 * Error messages as the user sees them (with the code to quote to support) and error records as
 * the server receives them.
 */
object ErrorMapper {

    /**
     * For example, code 1002 with "No signal" gives "No signal (1002)".
     */
    fun messageWithCode(code: Int, message: String): String = "$message ($code)"

    fun resourceWithCode(context: Context, code: Int, @StringRes message: Int): String = messageWithCode(code, context.getString(message))

    /**
     * The root type's constant name, lower-cased, goes in the parentheses instead of a number.
     */
    fun rootMessage(context: Context, @StringRes message: Int, type: RootType, dp: DataProvider): String =
        "${context.getString(message)} (${type.name.lowercase()})"

    /** The channel (or its replay) is not in the user's offers. */
    fun channelMessage(context: Context, isReplay: Boolean, langStationId: Long, dp: DataProvider): String =
        resourceWithCode(context, ErrorType.TV_MISSING_OFFER.errorCode, R.string.offer_channel_not_available)

    /**
     * Gson's addProperty stores a null message as JsonNull, so the key is always present.
     */
    fun mapError(record: ErrorRecord): JsonElement = JsonObject().apply {
        addProperty("source", record.source)
        addProperty("code", record.code)
        addProperty("message", record.message)
        addProperty("time", record.time)
    }
}
