/*
 * Holds one logged-in device as Gson reads it from JSON; it is Serializable so it can be passed
 * whole.
 */
package app.norvator.tv.norvator.model.logged_device

import app.norvator.tv.norvator.model.tvapi.DeviceType

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * lastActivity is the only var, and its -1 default applies when the object is built in Kotlin
 * without it.
 */
data class LoggedDevice(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String?,
    @SerializedName("type")
    val type: DeviceType,
    @SerializedName("lastactivity")
    var lastActivity: Long = -1L) : Serializable
