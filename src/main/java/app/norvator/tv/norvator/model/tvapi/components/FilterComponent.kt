package app.norvator.tv.norvator.model.tvapi.components

import app.norvator.tv.norvator.model.tvapi.QueryParams

/**
 * A filter tab: its title, translation label and the asset query it runs.
 */
abstract class FilterComponent(
    val title: String?,
    val label: String?,
    val query: String,
    val queryParams: QueryParams?
)
