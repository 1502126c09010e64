/*
 * Gson-mapped record of one device as the API returns it. JSON keys such as deviceId and desc map
 * onto differently named properties, and only modelName and lastActivity may be null.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable so an entry can be handed on through Java serialization. Its DeviceType field is an
 * enum, which is serializable too.
 */
data class DeviceEntry(
        @SerializedName("deviceId")
        val id: String,
        @SerializedName("address")
        val address: String,
        @SerializedName("type")
        val deviceType: DeviceType,
        @SerializedName("desc")
        val name: String,
        @SerializedName("model")
        val modelName: String?,
        @SerializedName("lastActivity")
        val lastActivity: String?,
        @SerializedName("removable")
        val removable: Boolean = false
) : Serializable
