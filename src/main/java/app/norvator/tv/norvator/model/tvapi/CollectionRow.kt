package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.LibraryCollectionResponse

/**
 * One row of a details page: its title template, the values for it and the asset query with its parameters.
 */
data class CollectionRow(
    val rowTitle: String?,
    val labelParams: List<String>?,
    val query: String,
    val collection: LibraryCollectionResponse?,
    val queryParams: QueryParams? = null
)
