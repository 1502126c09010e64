/*
 * Device-list response holding every device plus the current device's id, which may be null.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class DeviceList(
        @SerializedName("devices")
        val devices: List<DeviceEntry>,
        @SerializedName("currentDeviceId")
        val currentDeviceId: String?
)
