/*
 * Describes one collection row parsed from JSON: display title and label, an owner, a library
 * collection, and a query string with its parameters and label parameters.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

/**
 * Only owner is non-nullable, and query is the only var, so it alone can be reassigned after
 * parsing.
 */
data class CollectionRowResponse(
    @SerializedName("title")
    val title: String?,
    @SerializedName("label")
    val label: String?,
    @SerializedName("owner")
    val owner: String,
    @SerializedName("collection")
    val collection: LibraryCollectionResponse?,
    @SerializedName("query")
    var query: String?,
    @SerializedName("params")
    val queryParamsResponse: QueryParamsResponse?,
    @SerializedName("labelParams")
    val labelParams: List<String>?
)
