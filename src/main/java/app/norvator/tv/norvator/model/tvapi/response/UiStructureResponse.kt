/*
 * Gson model for UI structure JSON: a "nav" list plus an optional "wellKnown" block.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

data class UiStructureResponse(
        @SerializedName("nav")
        val listOfUiNavigation: List<UiNavigationResponse>,
        @SerializedName("wellKnown")
        val wellKnown: WellKnownResponse?
)
