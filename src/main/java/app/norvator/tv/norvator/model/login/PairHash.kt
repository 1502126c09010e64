/*
 * Holds the error, secret, id, devices list and action code that Gson maps from JSON, Serializable
 * for passing whole.
 */
package app.norvator.tv.norvator.model.login

import app.norvator.tv.norvator.model.logged_device.LoggedDevice

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Built in Kotlin without values, action is -1 and devices empty.
 */
data class PairHash(
    @SerializedName("error")
    val error: String = "",
    @SerializedName("secret")
    var secret: String = "",
    @SerializedName("id")
    var id: String = "",
    @SerializedName("devices")
    var devices: List<LoggedDevice> = listOf(),
    @SerializedName("action")
    var action: Int = -1
) : Serializable
