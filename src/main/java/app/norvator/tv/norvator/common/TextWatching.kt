/*
 * Reduces a TextWatcher to a single callback with no arguments.
 */
package app.norvator.tv.norvator.common

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Runs [onChanged] after every change of the text.
 */
fun EditText.addListener(onChanged: () -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Fires for setText as well as typing; the new text is not passed, so read it from the
        // field. Each call adds another watcher, which cannot be removed because no reference is
        // returned.
        override fun afterTextChanged(s: Editable?) = onChanged()
    })
}
