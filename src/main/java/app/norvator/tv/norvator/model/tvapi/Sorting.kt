/*
 * Holds one sort option as a non-null label and value.
 */
package app.norvator.tv.norvator.model.tvapi

data class Sorting(
        val label: String,
        val value: String
)
