/*
 * Null or blank input gives an empty string. A tag with no display name is returned as given, and
 * names come in the device's default locale.
 */
package app.norvator.tv.norvator.cast.language

import java.util.Locale

/**
 * A track's language as the user reads it: "en" gives "English".
 */
object LanguageNames {
    fun displayName(language: String?): String =
        language?.takeIf { it.isNotBlank() }?.let { Locale.forLanguageTag(it).displayLanguage.takeIf { name -> name.isNotBlank() } ?: it }.orEmpty()
}
