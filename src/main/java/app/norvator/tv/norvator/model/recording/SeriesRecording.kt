/*
 * Describes one recorded series for display: its title, cover, station, episode count and whether
 * any episode is unwatched. Gson fills it, it moves between components as a Parcelable, and it is
 * duplicated through copy() when a RecordingsContainer is copied. Equality and hashing come from
 * the data class and depend on id alone.
 */
package app.norvator.tv.norvator.model.recording

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.Copyable

import com.google.gson.annotations.SerializedName

data class SeriesRecording(
    @SerializedName("i")
    val id: Int
) : Copyable<SeriesRecording>, Parcelable {

    override fun copyValues(original: SeriesRecording) {
        TODO()
    }

    override fun copy(): SeriesRecording {
        // Builds a new instance with the same id and copies the display fields across.
        return SeriesRecording(id).apply {
            cover = this@SeriesRecording.cover
            episodesCount = this@SeriesRecording.episodesCount
            hasUnwatchedEpisodes = this@SeriesRecording.hasUnwatchedEpisodes
            stationId = this@SeriesRecording.stationId
            title = this@SeriesRecording.title
        }
    }

    @SerializedName("t")
    var title: String = ""

    @SerializedName("c")
    var cover: String = ""

    var stationId: Long = 0L

    var hasUnwatchedEpisodes: Boolean = false

    var episodesCount: Int = 0

    var firstRecordingId: String? = null

    /**
     * A string that reads back as null becomes an empty string, so title and cover stay non-null.
     */
    constructor(parcel: Parcel) : this(parcel.readInt()) {
        title = parcel.readString() ?: ""
        cover = parcel.readString() ?: ""
        stationId = parcel.readLong()
        // The Boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        hasUnwatchedEpisodes = parcel.readByte() != 0.toByte()
        episodesCount = parcel.readInt()
        firstRecordingId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(cover)
        parcel.writeLong(stationId)
        parcel.writeByte(if (hasUnwatchedEpisodes) 1 else 0)
        parcel.writeInt(episodesCount)
        parcel.writeString(firstRecordingId ?: "")
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SeriesRecording> {
        override fun createFromParcel(parcel: Parcel): SeriesRecording = SeriesRecording(parcel)
        override fun newArray(size: Int): Array<SeriesRecording?> = arrayOfNulls(size)
    }

}
