/*
 * Gson reads the "collection" array into search rows, one per array element.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class SearchCollectionsResponse(
    @SerializedName("collection")
    val collection: List<SearchCollectionRowResponse>
)
