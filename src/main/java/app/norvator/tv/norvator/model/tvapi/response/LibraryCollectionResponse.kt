/*
 * Describes a library collection: name, image style, query parameters, and sorting and grouping
 * options.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import com.google.gson.annotations.SerializedName

/**
 * All fields but name may be absent, and an unknown imageType becomes null.
 */
data class LibraryCollectionResponse(
    @SerializedName("name") val name: String,
    @SerializedName("imageType") val imageType: AdapterImageType?,
    @SerializedName("params") val params: QueryParamsResponse?,
    @SerializedName("sorting") val sorting: List<SortingResponse>?,
    @SerializedName("grouping") val grouping: List<GroupingResponse>?,
)
