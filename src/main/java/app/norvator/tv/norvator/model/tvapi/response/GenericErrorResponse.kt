/*
 * Decodes an error body; only the message field is declared non-null.
 */
package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName

/**
 * Gson matches message on the capitalised "Message" key only.
 */
data class GenericErrorResponse(
    @SerializedName("label") val label: String?,
    @SerializedName("userCode") val userCode: String?,
    @SerializedName("errorLevel") val errorLevel: String?,
    @SerializedName("Message") val message: String,
    @SerializedName("backoff") val backoff: Long?
)
