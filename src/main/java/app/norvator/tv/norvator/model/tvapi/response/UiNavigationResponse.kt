/*
 * Describes one navigation entry that Gson reads from JSON: a required id and title, plus an
 * optional label, component type, source, parameters, icon and list of location strings.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.UiNavigationParams

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "params" is stored in the Kotlin field paramsResponse, so Kotlin code must use that
 * name while the JSON keeps the shorter key.
 */
data class UiNavigationResponse(

    @SerializedName("id")
    val id: String,

    @SerializedName("title")
    val title: String,

    @SerializedName("label")
    val label: String?,

    @SerializedName("component")
    val component: ComponentType?,

    @SerializedName("source")
    val source: String?,

    @SerializedName("params")
    val paramsResponse: UiNavigationParams?,

    @SerializedName("icon")
    val icon: String?,

    @SerializedName("location")
    val location: List<String>?


)
