/*
 * Navigation parameters read by Gson; each field comes from the JSON key named in its annotation
 * and is null when that key is absent.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UiNavigationParams(
    @SerializedName("name") val name: String?,
    @SerializedName("root") val root: String?,
    @SerializedName("group") val group: String?,
    @SerializedName("sort") val sort: String?,
    @SerializedName("query") val query: String?
) : Serializable
