/*
 * Forms a row tree: each row holds a key, title, optional collection and optional children of the
 * same type.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class LibraryRowResponse(
    @SerializedName("key") val key: String,
    @SerializedName("title") val title: String,
    @SerializedName("label") val label: String?,
    @SerializedName("collection") val collection: LibraryCollectionResponse?,
    @SerializedName("children") val children: List<LibraryRowResponse>?,
)
