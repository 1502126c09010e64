/*
 * Identifies a discovery screen by an optional source and a required discovery name, and parcels
 * the two strings in that order under the DISCOVERY component type.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

class DiscoveryComponent(
    val source: String?,
    val discoveryName: String
) : UiNavigation(type = ComponentType.DISCOVERY) {

    /**
     * discoveryName is non-null, so a null read from the parcel becomes an empty string, while
     * source keeps null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString() ?: ""
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(source)
        writeString(discoveryName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiscoveryComponent> = object : Parcelable.Creator<DiscoveryComponent> {
            override fun createFromParcel(source: Parcel) = DiscoveryComponent(source)

            override fun newArray(size: Int) = arrayOfNulls<DiscoveryComponent>(size)
        }
    }

}
