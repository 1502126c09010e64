/*
 * Identifies a library screen by source, library name, library root and label, and parcels these
 * four strings in that order under the LIBRARY component type.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

class LibraryComponent(
    val source: String?,
    val libraryName: String,
    val libraryRoot: String,
    val label: String?
) : UiNavigation(type = ComponentType.LIBRARY) {

    /**
     * libraryName and libraryRoot are non-null, so nulls read for them become empty strings, while
     * source and label stay nullable. The reads must follow the order used in writeToParcel.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(source)
        writeString(libraryName)
        writeString(libraryRoot)
        writeString(label)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LibraryComponent> = object : Parcelable.Creator<LibraryComponent> {
            override fun createFromParcel(source: Parcel) = LibraryComponent(source)
            override fun newArray(size: Int) = arrayOfNulls<LibraryComponent>(size)
        }
    }
}
