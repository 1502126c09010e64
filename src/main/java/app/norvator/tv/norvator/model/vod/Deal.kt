/*
 * Parcelable deal, also filled by Gson from single-letter JSON keys. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, and CREATOR rebuilds instances through
 * that constructor.
 */
package app.norvator.tv.norvator.model.vod

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Deal() : Parcelable {
    @SerializedName("n") var name: String = ""
    @SerializedName("o") var offer: Int = 0
    @SerializedName("p") var price: Int = 0
    @SerializedName("s") var startTime: Long = 0
    @SerializedName("e") var endTime: Long = 0

    /**
     * The read order must mirror writeToParcel, or values land in the wrong fields.
     */
    constructor(source: Parcel) : this() {
        // A null string in the parcel becomes an empty name.
        name = source.readString() ?: ""
        offer = source.readInt()
        price = source.readInt()
        startTime = source.readLong()
        endTime = source.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(offer)
        dest.writeInt(price)
        dest.writeLong(startTime)
        dest.writeLong(endTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Deal> = object : Parcelable.Creator<Deal> {
            override fun createFromParcel(source: Parcel): Deal {
                return Deal(source)
            }

            override fun newArray(size: Int): Array<Deal?> {
                return arrayOfNulls(size)
            }
        }
    }
}
