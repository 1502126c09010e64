/*
 * Wraps the channels array of a bouquet JSON object as a list of channel responses.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.channel.BouquetChannelResponse
import com.google.gson.annotations.SerializedName

data class BouquetResponse(
    @SerializedName("channels")
    val channels: List<BouquetChannelResponse>
)
