/*
 * Describes a collections screen target by five optional strings and parcels it under the
 * COLLECTIONS component type. It matches the assets target but has no query field. The Parcel
 * constructor reads source, name, group, sort and label in the order writeToParcel writes them.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

class CollectionComponent(
    val source: String?,
    val name: String?,
    val group: String?,
    val sort: String?,
    val label: String?
) : UiNavigation(type = ComponentType.COLLECTIONS) {

    /**
     * Nulls come back unchanged, since no field is defaulted here.
     */
    constructor(source: Parcel) : this(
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
        writeString(label)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CollectionComponent> = object : Parcelable.Creator<CollectionComponent> {
            override fun createFromParcel(source: Parcel) = CollectionComponent(source)
            override fun newArray(size: Int) = arrayOfNulls<CollectionComponent>(size)
        }
    }

}
