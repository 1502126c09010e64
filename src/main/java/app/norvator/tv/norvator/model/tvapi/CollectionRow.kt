package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.LibraryCollectionResponse

/**
 * One row of a details page: its title template, the values for it and the asset query.
 */
data class CollectionRow(
    val rowTitle: String?,
    val labelParams: List<String>?,
    val query: String,
    val collection: LibraryCollectionResponse?
)
