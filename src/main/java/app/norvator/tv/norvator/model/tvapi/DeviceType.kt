/*
 * Enum of device kinds read by Gson. Alternate names let variant spellings such as "web", "stb" or
 * "Apple TV" map to the same constant.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

import java.io.Serializable

enum class DeviceType : Serializable {

    @SerializedName("iPad")
    iPad,
    @SerializedName("iPhone")
    iPhone,
    @SerializedName("PC", alternate = ["web"])
    PC,
    @SerializedName("STB", alternate = ["stb"])
    STB,
    @SerializedName("AndroidTablet", alternate = ["Android Tablet"])
    AndroidTablet,
    @SerializedName("AndroidPhone", alternate = ["Android Phone"])
    AndroidPhone,
    @SerializedName("Mirror")
    Mirror,
    @SerializedName("WindowsMobile", alternate = ["Windows Mobile"])
    WindowsMobile,
    @SerializedName("AppleTV", alternate = ["Apple TV"])
    AppleTV,
    @SerializedName("ConnectedTV", alternate = ["ctv"])
    CTV,
    @SerializedName("Unknown")
    Unknown;

    /**
     * Only set-top boxes and connected TVs count as watching on a TV. Every other type, including
     * Unknown, returns false.
     */
    fun isWatchOnTv() = this == STB || this == CTV
}
