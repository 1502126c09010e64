/*
 * Gson-mapped pairing payload of serial, model, type and appId strings, deprecated in favour of
 * QrBarcode.
 */
package app.norvator.tv.norvator.ds.models.login

import com.google.gson.annotations.SerializedName

@Deprecated("This is Deprecated (FlavorConst = QR_PAIR_OLD), use QrBarcode")
class OldQrBarcode(
    @SerializedName("serial")
    val serial: String,
    @SerializedName("model")
    val model: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("appId")
    val appId: String
)
