/*
 * Gson-mapped channel delivery types, each bound to a lowercase JSON string.
 */
package app.norvator.tv.norvator.model.channel

import com.google.gson.annotations.SerializedName

enum class Type {
    @SerializedName("dvb")
    DVB,
    @SerializedName("ott")
    OTT,
    @SerializedName("iptv")
    IPTV
}
