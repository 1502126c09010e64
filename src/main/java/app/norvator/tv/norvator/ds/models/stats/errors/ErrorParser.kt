/*
 * Shape of an HTTP error body; Gson matches JSON keys to these names.
 */
package app.norvator.tv.norvator.ds.models.stats.errors

data class ErrorParser(
        val Message: String,
        val code: Int?,
        val label: String?,
        val userCode: String?
)
