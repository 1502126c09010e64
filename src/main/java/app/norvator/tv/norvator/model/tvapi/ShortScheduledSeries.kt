/*
 * Holds only a seriesId, which Gson maps from the same-named key.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class ShortScheduledSeries(
    @SerializedName("seriesId") val seriesId: String
)
