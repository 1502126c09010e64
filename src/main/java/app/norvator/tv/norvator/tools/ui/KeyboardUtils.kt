/*
 * Small stateless helpers for the soft keyboard, time text, names and query parameters; only
 * dateFormat is shared state. normalize splits accented letters into a base letter plus marks,
 * drops the marks and all whitespace, then lower-cases, so "Één TV" becomes "eentv". The flags
 * overload of joinToParam checks all 64 bits, so a negative value also lists 63.
 */
package app.norvator.tv.norvator.tools.ui

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.norvator.tv.norvator.model.Product
import java.text.DateFormat
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keyboard, text and formatting helpers shared by the screens.
 */
object KeyboardUtils {

    /** Day name with its date, e.g. "Mon 14.12". */
    const val SIMPLE_DATE_DAY_FORMAT = "EEE dd.MM"

    /**
     * A single formatter whose default locale is taken once, when the object is first used.
     */
    @JvmField
    val dateFormat: DateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    @JvmStatic
    fun showKeyboard(editText: EditText) {
        // Focus comes first so the keyboard attaches to this field.
        editText.requestFocus()
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A view that is not attached to a window has no token, and then nothing is hidden.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The time of day of [millis], in 24-hour form or with AM/PM.
     */
    @JvmStatic
    fun formatTime(millis: Long, is24Hour: Boolean): String =
        SimpleDateFormat(if (is24Hour) "HH:mm" else "h:mm a", Locale.getDefault()).format(Date(millis))

    /**
     * Lower-case ASCII without accents or spaces, as channel icon names are written.
     */
    @JvmStatic
    fun normalize(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
            .replace(Regex("\\s+"), "")
            .lowercase(Locale.ROOT)

    /**
     * The set bits of [flags], comma separated, e.g. 5 gives "0,2".
     */
    @JvmStatic
    fun joinToParam(flags: Long): String = (0 until 64).filter { flags and (1L shl it) != 0L }.joinToString(",")

    /**
     * Products with ids 3 and 7 give "3,7"; an empty list gives an empty string.
     */
    @JvmStatic
    fun joinToParam(products: List<Product>): String = products.joinToString(",") { it.id.toString() }

    /**
     * Uses the system's density and truncates, so 100 px at density 2.625 gives 38.
     */
    @JvmStatic
    fun pxToDp(px: Int): Int = (px / Resources.getSystem().displayMetrics.density).toInt()
}
