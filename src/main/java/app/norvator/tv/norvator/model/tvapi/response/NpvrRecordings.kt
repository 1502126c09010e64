/*
 * Gson combines the recording and scheduled-series lists with two integer durations from one JSON
 * object.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.ShortRecording
import app.norvator.tv.norvator.model.tvapi.ShortScheduledSeries
import com.google.gson.annotations.SerializedName

data class NpvrRecordings(
    @SerializedName("recordings") val recordings: List<ShortRecording>,
    @SerializedName("scheduledSeries") val scheduledSeries: List<ShortScheduledSeries>,
    @SerializedName("usedDuration") val usedDuration: Int,
    @SerializedName("maxDuration") val maxDuration: Int
)
