/*
 * Holds one label map, replaced whole by setLabels and read by translate, which formats the label
 * with any arguments.
 */
package app.norvator.tv.norvator.ds.providers

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The server's label translations for the current language, by key. A missing key gives the
 * default, which is the key itself unless the caller names another.
 */
@Singleton
class Translator @Inject constructor() {

    @Volatile
    private var labels: Map<String, String> = emptyMap()

    fun setLabels(labels: Map<String, String>) {
        this.labels = labels
    }

    @JvmOverloads
    fun translate(key: String?, args: Array<out Any?> = emptyArray(), default: () -> String = { key.orEmpty() }): String {
        // A null key or a missing label returns default() unformatted.
        val label = key?.let { labels[it] } ?: return default()
        // With label "%d left" and args [3], the result is "3 left".
        return if (args.isEmpty()) label else String.format(label, *args)
    }

    fun translate(key: String?, default: () -> String): String = translate(key, emptyArray(), default)
}
