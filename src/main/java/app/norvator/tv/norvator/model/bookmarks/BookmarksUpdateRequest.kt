/*
 * Gson request body carrying two string lists, sent under the JSON keys "add" and "delete".
 */
package app.norvator.tv.norvator.model.bookmarks

import com.google.gson.annotations.SerializedName

data class BookmarksUpdateRequest(
        @SerializedName("add")
        val add: List<String>,
        @SerializedName("delete")
        val delete: List<String>
)
