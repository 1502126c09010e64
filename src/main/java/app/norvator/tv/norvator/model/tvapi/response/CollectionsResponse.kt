/*
 * Wraps the JSON collection array, parsing each entry as a CollectionRowResponse.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class CollectionsResponse(
    @SerializedName("collection")
    val collections: List<CollectionRowResponse>
)
