/*
 * Heading labels plus Consent entries, each carrying its allowed state.
 */
package app.norvator.tv.norvator.model.tvapi.provision

data class ConsentData(
    val label: String,
    val textLabel: String,
    val options: List<Consent>
)
