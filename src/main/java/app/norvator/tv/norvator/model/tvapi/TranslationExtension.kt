/*
 * Adds string formatting and translation helpers.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * Replaces the first {index} for each argument, so "{0}/{1}".insertArgs(2, 5) gives "2/5".
 */
fun String.insertArgs(vararg formatArgs: Any) = formatArgs.foldIndexed(this) { index, acc, arg ->
    acc.replaceFirst("{$index}", arg.toString())
}

/**
 * A missing key returns the string unchanged; a key mapped to null gives "null".
 */
fun String.translate(translations: Map<String, *>) = if (translations.containsKey(this)) translations[this].toString() else this
