/*
 * Makes an error with a message, an optional backoff and an optional label parcelable; the Parcel
 * constructor must read fields in the order writeToParcel writes them.
 */
package app.norvator.tv.norvator.model.tvapi

import android.os.Parcel
import android.os.Parcelable

data class NorvatorError(val message: String, val backoff: Long?, val label: String?) : Parcelable {
    constructor(source : Parcel) : this(source.readString() ?: "", source.readLong(), source.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(message)
        // A null backoff is written as 0, so it reads back as 0L, not null.
        dest.writeLong(backoff ?: 0L)
        dest.writeString(label)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NorvatorError> {
            override fun createFromParcel(parcel: Parcel): NorvatorError = NorvatorError(parcel)
            override fun newArray(size: Int): Array<NorvatorError?> = arrayOfNulls(size)
        }
    }
}
