/*
 * Wraps the one url string that a Member's icon field holds.
 */
package app.norvator.tv.norvator.model.tvapi

data class MemberIcon(
    val url: String
)
