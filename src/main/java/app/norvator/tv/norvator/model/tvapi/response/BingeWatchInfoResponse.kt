/*
 * Gson maps the JSON keys asset and cuePoint onto an asset summary and its cue point.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class BingeWatchInfoResponse(
    @SerializedName("asset")
    val shortAssetResponse: ShortAssetResponse,
    @SerializedName("cuePoint")
    val cuePointResponse: CuePointResponse
)
