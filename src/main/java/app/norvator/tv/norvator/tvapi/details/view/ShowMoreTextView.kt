/*
 * Shows its text cut to a set number of lines, ending the last visible line with an ellipsis and a
 * tappable expand label that reveals the full text. setText formats each new text, stores it as
 * the expanded text and asks for layout. onLayout then calls collapse when the laid-out text has
 * more lines than allowed. collapse trims words off the last visible line until the line, the dots
 * and the label fit the view's width, and setShortenedText installs the result with a clickable
 * span. The collapsed flag is saved and restored with the view state.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.ui.DisplayUtils
import app.norvator.tv.norvator.model.text.style.NorvatorClickableSpan
import app.norvator.tv.norvator.utils.StringUtils

class ShowMoreTextView : AppCompatTextView {

    private var collapsedText = ""
    private var expandedText = ""
    private var isCollapsed = true
    private val tempTextBounds = Rect()
    private val dots = "\u2026 "

    private var collapsedLineCount = 4
    /**
     * Passing expandedText makes setText take its pass-through branch, so the content is not
     * reset. The unlimited maxLines and the false flag stop onLayout from collapsing the text
     * again.
     */
    private val onExpandClick: () -> Unit = { setText(expandedText); maxLines = Int.MAX_VALUE; isCollapsed = false
        ExApplication.accessor.agamaSessionManager?.onShowMoreClicked()
    }
    var expandButtonText = ""

    /**
     * Reads the offsets of the last allowed line from the current layout, so the layout must have
     * at least collapsedLineCount lines; collapse runs only after onLayout has checked that.
     */
    private val lastLineText
        get() = expandedText.substring(
            layout.getLineStart(collapsedLineCount - 1),
            layout.getLineEnd(collapsedLineCount - 1)
        )

    /**
     * Relayout is requested only once the view has been laid out, so onLayout re-checks the text
     * against the new count.
     */
    private fun setCollapsedLineCount(value: Int)  {
        collapsedLineCount = value
        if (isLaidOut) {
            requestLayout()
        }
    }

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null) : super(context, attributeSet) {
        movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setShortenedText(shortenedText: String) {
        val spannableString = SpannableString(shortenedText)
        // The expand button text at the end of the shortened text is the clickable part
        spannableString.setSpan(
            NorvatorClickableSpan(onExpandClick),
            shortenedText.length - expandButtonText.length,
            shortenedText.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        setText(spannableString, TextView.BufferType.SPANNABLE)
        maxLines = collapsedLineCount
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Elvis binds tighter than the comparison, so a null layout counts as zero lines and
        // nothing collapses.
        if (isCollapsed && layout?.lineCount ?: 0 > collapsedLineCount) {
            collapse()
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        when (state) {
            is Bundle -> {
                isCollapsed = state.getBoolean(BK_COLLAPSED_STATE)
                super.onRestoreInstanceState(state.getParcelable(BK_SUPER_STATE))
            }
            else ->
                super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? =
        Bundle().also {
            it.putParcelable(BK_SUPER_STATE, super.onSaveInstanceState())
            it.putBoolean(BK_COLLAPSED_STATE, isCollapsed)
        }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // The collapsed and expanded strings pass through untouched, so the view's own calls from
        // setShortenedText and the expand click are not mistaken for new content.
        if (text.toString() != collapsedText && text.toString() != expandedText) {
            expandedText = StringUtils.formatText(text.toString(), DisplayUtils.getDisplayOptions(context))
            super.setText(expandedText, type)

            // New content starts collapsed again, so the next layout pass can shorten it.
            maxLines = collapsedLineCount
            isCollapsed = true
            requestLayout()
        } else {
            super.setText(text, type)
        }
    }

    private fun collapse() {
        // This is the end offset of the last allowed line within expandedText, because the layout
        // was built from that formatted text.
        val end = layout.getLineEnd(collapsedLineCount - 1)
        collapsedText = expandedText.substring(0, end)

        var lastLine = this.lastLineText

        // Drop words from the last visible line until it fits together with the dots and the expand button text
        while (this.measureTextWidth(lastLine + dots + expandButtonText) > width &&
            this.collapsedText.isNotBlank()) {
            // A separator at index 0, or no separator at all, ends the loop and keeps the line as
            // it is.
            val lastIndexOfWordSeparator = lastLine.lastIndexOf(StringUtils.findWordSeparator(lastLine))
            if(lastIndexOfWordSeparator > 0) {
                lastLine = lastLine.substring(0, lastIndexOfWordSeparator)
            }
            else {
                break
            }
        }

        // The trimmed line is found again inside the cut text. For example, a cut "one two three
        // four" with its last line trimmed to "three" gives index 8 and keeps "one two three" plus
        // the dots and the label. An index of 0 or -1 leaves the raw cut unchanged.
        val lastLineLastIndex=  collapsedText.lastIndexOf(lastLine)
        if (lastLineLastIndex > 0) {
            this.collapsedText =  buildString {
                collapsedText.substring(0, lastLineLastIndex + lastLine.length).also { append(it) }
                append(dots)
                append(expandButtonText)
            }
        }
        isCollapsed = true
        setShortenedText(this.collapsedText)
    }

    private fun measureTextWidth(text:String): Int {
        // The result is the width of the text's bounding box from getTextBounds, not its advance
        // width.
        paint.getTextBounds(text, 0, text.length, tempTextBounds)
        return tempTextBounds.width()
    }

    companion object {
        private const val BK_SUPER_STATE = "super_state"
        private const val BK_COLLAPSED_STATE = "collapsed_state"
    }
}
