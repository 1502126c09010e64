/*
 * Bundles nullable name, root, sort, group and query strings, read from same-named JSON keys by
 * Gson.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NavAssetsParams(
    @SerializedName("name") val name: String?,
    @SerializedName("root") val root: String?,
    @SerializedName("sort") val sort: String?,
    @SerializedName("group") val group: String?,
    @SerializedName("query") val query: String?,
) : Serializable
