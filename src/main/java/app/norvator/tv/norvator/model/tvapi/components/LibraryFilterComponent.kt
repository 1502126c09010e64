/*
 * Extends FilterComponent with an image type and makes the filter Parcelable. writeToParcel writes
 * title, label, query, the optional query parameters and the image type's ordinal, and the Parcel
 * constructor reads them back in that order.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.QueryParams

class LibraryFilterComponent(
    title: String?,
    label: String?,
    query: String,
    queryParams: QueryParams?,
    val imageType: AdapterImageType
) : FilterComponent(title, label, query, queryParams), Parcelable {

    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString() ?: "",
        source.readParcelable(QueryParams::class.java.classLoader),
        AdapterImageType.values()[source.readInt()]
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(label)
        writeString(query)
        // queryParams may be null. writeParcelable records that, and readParcelable then returns
        // null.
        writeParcelable(queryParams, 0)
        writeInt(imageType.ordinal)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LibraryFilterComponent> = object : Parcelable.Creator<LibraryFilterComponent> {
            override fun createFromParcel(source: Parcel) = LibraryFilterComponent(source)
            override fun newArray(size: Int) = arrayOfNulls<LibraryFilterComponent>(size)
        }
    }

}
