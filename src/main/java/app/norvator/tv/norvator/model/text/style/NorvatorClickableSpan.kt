/*
 * ClickableSpan that forwards clicks to a lambda.
 */
package app.norvator.tv.norvator.model.text.style

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A link span that runs [onClick] and keeps the text's own colour, without an underline.
 */
class NorvatorClickableSpan(private val onClick: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) = onClick()

    override fun updateDrawState(ds: TextPaint) {
        // super is not called, so the paint keeps the text colour instead of taking the link
        // colour.
        ds.isUnderlineText = false
    }
}
