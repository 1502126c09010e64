/*
 * Reads library rows from either the "library" or "collection" key.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class LibraryResponse(
    @SerializedName(value = "library", alternate = ["collection"]) val library: List<LibraryRowResponse>
)
