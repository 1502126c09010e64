/*
 * An owner with its id and name and a list of icons, each decoded as AssetOwnerIconsResponse.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class AssetOwnerResponse(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("icons") val icons: List<AssetOwnerIconsResponse>,
)
