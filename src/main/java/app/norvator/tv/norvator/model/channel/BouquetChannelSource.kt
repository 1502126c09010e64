package app.norvator.tv.norvator.model.channel

import com.google.gson.annotations.SerializedName

/**
 * One way a bouquet channel is delivered.
 */
data class BouquetChannelSource(
    @SerializedName("type")
    val type: Type?
)
