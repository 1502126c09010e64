/*
 * Recording storage settings read by Gson; the space fields stay -1 and the strings stay empty
 * when the JSON omits those keys.
 */
package app.norvator.tv.norvator.model.recording.lpvr

import com.google.gson.annotations.SerializedName

class LpvrSettings {
    @SerializedName("supportsRecurringRecordings")
    var supportsRecurringRecordings = false

    @SerializedName("storageStateType")
    var storageStateType = ""

    @SerializedName("storageLabel")
    var storageLabel = ""

    @SerializedName("storageTotalSpace")
    var storageTotalSpace = -1L

    @SerializedName("storageFreeSpace")
    var storageFreeSpace = -1L
}
