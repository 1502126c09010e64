/*
 * Holds a feature on/off flag and its configuration as one string.
 */
package app.norvator.tv.norvator.model.tvapi.response

data class AgamaConfig(
    val isAgamaEnabled: Boolean,
    val configString: String
)
