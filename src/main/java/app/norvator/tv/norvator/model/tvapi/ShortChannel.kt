/*
 * Channel model that passes common fields to ShortAsset with type CHANNEL and adds channel number,
 * replay timing, a PIN flag and the now and next assets from JSON. It is Serializable, and
 * getFlattenedDealIds joins the offers of its first deal.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ShortChannel(
    id: String,
    title: String,
    label: String?,
    description: String?,
    images: List<AssetImage>,
    overlays: List<AssetOverlay>,
    deals: List<AssetDeal>?,
    @SerializedName("logicalChannelNumber")
    val logicalChannelNumber: Int,
    @SerializedName("replayDelay")
    val replayDelay: Int,
    @SerializedName("replayExpiry")
    val replayExpiry: Int,
    @SerializedName("pinProtected")
    val pinProtected: Boolean?,
    @SerializedName("now")
    val now: ShortAsset?,
    @SerializedName("next")
    val next: ShortAsset?
) : ShortAsset(
    id = id, assetType = AssetType.CHANNEL, title = title, label = label,
    description = description, images = images, overlays = overlays, deals = deals
), Serializable {

    /**
     * The result keeps a trailing comma, so two offers A and B give "A,B,"; null deals, an empty
     * list or null offers give an empty string.
     */
    fun getFlattenedDealIds(): String {
        val stringBuilder = StringBuilder()
        deals?.also {
            if (it.isEmpty()) {
                // Returning early on an empty list keeps it[0] from being read out of range.
                return ""
            }
            it[0].offers?.forEach { offer ->
                stringBuilder.append(offer)
                stringBuilder.append(",")
            }
        }
        return stringBuilder.toString()
    }
}
