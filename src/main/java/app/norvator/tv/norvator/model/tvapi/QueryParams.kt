/*
 * Carries optional sort, limit and group query values, and implements Parcelable so they can
 * travel inside a Parcel.
 */
package app.norvator.tv.norvator.model.tvapi

import android.os.Parcel
import android.os.Parcelable

data class QueryParams(
    val sort: String?,
    val limit: Int?,
    val group: String?
): Parcelable {

    /**
     * Reads the fields in the same order that writeToParcel writes them. Reading limit with
     * readValue brings back a null limit as null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sort)
        // writeValue is used rather than writeInt so that a null limit can be written.
        dest.writeValue(limit)
        dest.writeString(group)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QueryParams> = object : Parcelable.Creator<QueryParams> {
            override fun createFromParcel(source: Parcel): QueryParams = QueryParams(source)
            override fun newArray(size: Int): Array<QueryParams?> = arrayOfNulls(size)
        }
    }
}
