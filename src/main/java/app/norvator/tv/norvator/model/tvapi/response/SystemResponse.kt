/*
 * Groups the system parts of a JSON response: language, parameters, message queue and well-known
 * data, each parsed into its own type. Every field is nullable, so a response that leaves out any
 * of these keys still parses, with that field left null.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.provision.SystemPropertiesParams

import com.google.gson.annotations.SerializedName

data class SystemResponse(

    @SerializedName("language")
    val language: LanguageResponse?,

    @SerializedName("parameters")
    val parameters: SystemPropertiesParams?,

    @SerializedName("messageQueue")
    val messageQueue: MessageQueueResponse?,

    @SerializedName("wellKnown")
    val wellKnown: WellKnownResponse?

)
