/*
 * Reads a single assetId string from JSON, exposed here as id.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class ConverterToTVApiResponse(
    @SerializedName("assetId")
    val id: String
)
