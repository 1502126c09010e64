/*
 * Wraps the JSON "owners" array as a list of owner entries.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class AssetListOwnerResponse(
    @SerializedName("owners") val owners: List<AssetOwnerResponse>
)
