/*
 * Request body listing device ids to delete and untyped entries to update. Both default to null.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class DeviceUpdateRequest(
        @SerializedName("delete")
        val delete: List<String>? = null,
        @SerializedName("update")
        val update: List<Any>? = null
)
