/*
 * Gson-mapped entitlement to one asset, whose current validity is decided by isTvApiDateRangeValid
 * over its optional start and end strings.
 */
package app.norvator.tv.norvator.model.entitlements

import app.norvator.tv.norvator.model.tvapi.isTvApiDateRangeValid

import com.google.gson.annotations.SerializedName

data class AssetEntitlement(
    @SerializedName("id")
    val id: String,

    @SerializedName("start")
    val startTime: String?,

    @SerializedName("end")
    val endTime: String?,

    @SerializedName("toBeActivated")
    val toBeActivated: Boolean?
) {
    fun isAssetValid(): Boolean = isTvApiDateRangeValid(startTime, endTime)
}
