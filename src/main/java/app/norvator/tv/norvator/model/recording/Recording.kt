/*
 * Describes one recorded interval on a station, filled by Gson and passed between components as a
 * Parcelable.
 */
package app.norvator.tv.norvator.model.recording

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Only langStationId and startTime are in the primary constructor, so the data class's equals,
 * hashCode and copy ignore endTime, flag and seriesId.
 */
data class Recording(
    @SerializedName("stationId")
    val langStationId: Long,

    @SerializedName("startTime")
    val startTime: Long
) : Parcelable {

    @SerializedName("endTime")
    var endTime: Long = -1

    @SerializedName("flag")
    var flag: Int = -1

    @SerializedName("s")
    var seriesId: Int = -1

    /**
     * Reads the two constructor values first, then the rest, in the order writeToParcel writes
     * them.
     */
    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readLong()) {
        endTime = parcel.readLong()
        flag = parcel.readInt()
        seriesId = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(langStationId)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeInt(flag)
        parcel.writeInt(seriesId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Recording> {
        override fun createFromParcel(parcel: Parcel): Recording = Recording(parcel)
        override fun newArray(size: Int): Array<Recording?> = arrayOfNulls(size)
    }

}
