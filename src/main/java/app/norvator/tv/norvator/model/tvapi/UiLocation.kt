/*
 * Pairs an optional component id with a ComponentLocation, and writes them into a Parcel and reads
 * them back.
 */
package app.norvator.tv.norvator.model.tvapi

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class UiLocation(val componentId: String? = null, val location: ComponentLocation): Parcelable {
    /**
     * Reads in the same order that writeToParcel writes: the string first, then the enum ordinal.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        ComponentLocation.values()[source.readInt()]
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(componentId)
        // Stored as an ordinal, so the order of the ComponentLocation constants must match between
        // writing and reading.
        writeInt(location.ordinal)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiLocation> = object : Parcelable.Creator<UiLocation> {
            override fun createFromParcel(source: Parcel): UiLocation = UiLocation(source)
            override fun newArray(size: Int): Array<UiLocation?> = arrayOfNulls(size)
        }
    }
}
