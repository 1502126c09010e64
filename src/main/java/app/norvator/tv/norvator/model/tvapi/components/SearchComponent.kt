/*
 * Defines a search navigation target whose only state is an optional source string, which is the
 * sole value written to and read back from a Parcel.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

class SearchComponent(val source: String?) : UiNavigation(ComponentType.SEARCH) {

    /**
     * Reads the single string that writeToParcel writes, so a null source comes back as null.
     */
    constructor(source: Parcel) : this(source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchComponent> = object : Parcelable.Creator<SearchComponent> {
            override fun createFromParcel(source: Parcel): SearchComponent {
                return SearchComponent(source)
            }

            override fun newArray(size: Int): Array<SearchComponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
