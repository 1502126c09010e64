/*
 * Pairs a position with a duration, both read by Gson as JSON integers.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class ShortStopMarker(

    @SerializedName("position")
    val position: Int,

    @SerializedName("duration")
    val duration: Int

)
