/*
 * Pairs a URL with a list of codes; having no SerializedName annotations, its JSON keys must match
 * the field names.
 */
package app.norvator.tv.norvator.model.tvapi.response

data class Translations(
    val url: String,
    val availableCodes: List<String>
)
