/*
 * Holds two nullable strings that Gson fills from the "provisionData" and "brand" JSON keys;
 * either stays null when its key is absent.
 */
package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

data class SessionProperties(
    @SerializedName("provisionData")
    val provisionData: String?,
    @SerializedName("brand")
    val brand: String?
)
