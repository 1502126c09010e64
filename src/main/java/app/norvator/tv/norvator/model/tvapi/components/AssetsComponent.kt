/*
 * Describes an assets screen target as six optional strings and carries it across Android parcels
 * under the ASSETS component type. The Parcel constructor reads the strings in the same order
 * writeToParcel writes them, and CREATOR hands unparcelling to that constructor. Adding or
 * reordering a field means changing both.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

class AssetsComponent(
    val source: String?,
    val name: String?,
    val group: String?,
    val sort: String?,
    val query: String?,
    val label: String?
) : UiNavigation(type = ComponentType.ASSETS) {

    /**
     * No field is defaulted, so a null written for any of the six strings is read back as null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(source)
        writeString(name)
        writeString(group)
        writeString(sort)
        writeString(query)
        writeString(label)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AssetsComponent> = object : Parcelable.Creator<AssetsComponent> {
            override fun createFromParcel(source: Parcel) = AssetsComponent(source)
            override fun newArray(size: Int) = arrayOfNulls<AssetsComponent>(size)
        }
    }
}
