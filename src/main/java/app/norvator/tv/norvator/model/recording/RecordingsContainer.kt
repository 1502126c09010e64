/*
 * Holds the recording list, series and limits parsed from the server, and passes them between
 * components as a Parcelable. copy() builds a separate container: both lists are new, each series
 * entry is copied on its own, and the Recording objects are shared with the original. The parcel
 * constructor and writeToParcel must keep the same field order.
 */
package app.norvator.tv.norvator.model.recording

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.Copyable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class RecordingsContainer() : Copyable<RecordingsContainer>, Parcelable {

    @SerializedName("overlapLimit")
    var overlapLimit: Int = -1

    @SerializedName("expirationTime")
    var expirationTime: Int = -1

    /**
     * expirationTime counts days. Multiplying by the Long day length keeps the product in Long.
     * For example, 7 days gives 604,800,000 ms, and the -1 default gives -86,400,000.
     */
    val expirationTimeInMilliseconds: Long
        get() = expirationTime * TimeUnit.DAYS.toMillis(1)

    @SerializedName("durationLimit")
    var durationLimit: Long = -1

    /**
     * In JSON this list sits under the key stationIntervals.
     */
    @SerializedName("stationIntervals")
    var recordings: List<Recording> = ArrayList()

    @SerializedName("series")
    var series: MutableList<SeriesRecording> = ArrayList()

    @SerializedName("npvrGen")
    var npvrGen: Int = 0

    constructor(source: Parcel) : this() {
        overlapLimit = source.readInt()
        expirationTime = source.readInt()
        durationLimit = source.readLong()
        // readList appends into the empty ArrayLists made by the field initializers, which run
        // before this body.
        source.readList(recordings, Recording::class.java.classLoader)
        source.readList(series, SeriesRecording::class.java.classLoader)
        npvrGen = source.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(overlapLimit)
        dest.writeInt(expirationTime)
        dest.writeLong(durationLimit)
        dest.writeList(recordings)
        dest.writeList(series)
        dest.writeInt(npvrGen)
    }

    override fun copy(): RecordingsContainer {
        return RecordingsContainer().apply {
            overlapLimit = this@RecordingsContainer.overlapLimit
            expirationTime = this@RecordingsContainer.expirationTime
            durationLimit = this@RecordingsContainer.durationLimit
            // The Recording elements go into a new list, but the elements themselves are shared
            // with the original.
            recordings = ArrayList<Recording>().also {
                it.addAll(this@RecordingsContainer.recordings)
            }
            series = ArrayList<SeriesRecording>().apply {
                this@RecordingsContainer.series.forEach { add(it.copy()) }
            }
            npvrGen = this@RecordingsContainer.npvrGen
        }
    }

    override fun copyValues(original: RecordingsContainer) {
        TODO()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordingsContainer> = object : Parcelable.Creator<RecordingsContainer> {
            override fun createFromParcel(source: Parcel): RecordingsContainer = RecordingsContainer(source)
            override fun newArray(size: Int): Array<RecordingsContainer?> = arrayOfNulls(size)
        }
    }

}
