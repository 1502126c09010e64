/*
 * Text helpers: formatText evens out paragraph spacing for the given display options, and
 * findWordSeparator picks the last separator character in a string.
 */
package app.norvator.tv.norvator.utils

import app.norvator.tv.norvator.common.ui.DisplayUtils

object StringUtils {

    private val SEPARATORS = charArrayOf(' ', ',', '.', ';', '-', '\n')

    /**
     * Trims the text and keeps at most one empty line between paragraphs; a phone in portrait
     * also joins the lines of each paragraph.
     */
    fun formatText(text: String, options: DisplayUtils.DisplayOptions): String {
        // A paragraph break is two newlines with only whitespace between them, so "a\n  \n\nb"
        // splits into the two paragraphs "a" and "b".
        val paragraphs = text.trim().split(Regex("\\n\\s*\\n")).map { it.trim() }
        val joined = if (!options.isTablet && !options.isLandscape) paragraphs.map { it.replace(Regex("\\s*\\n\\s*"), " ") } else paragraphs
        return joined.joinToString("\n\n")
    }

    /**
     * The separator that ends the text's last complete word, a space when there is none.
     */
    fun findWordSeparator(text: String): Char = text.lastOrNull { it in SEPARATORS } ?: ' '
}
