/*
 * Holds one recording's program and channel details, filled by Gson from the JSON keys, copied
 * from a Program and Channel, or rebuilt from an Android Parcel. The Program/Channel constructors
 * start from the empty primary constructor and overwrite each field. Parcel writing and reading
 * are positional, so both sides must keep the same field order, and CREATOR is how Android
 * rebuilds instances.
 */
package app.norvator.tv.norvator.model.recording.lpvr

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.stopmarker.StopMarker
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LpvrRecording() : StopMarker(), Parcelable, Serializable {

    @SerializedName("channelTitle")
    var channelTitle = ""

    @SerializedName("start")
    var startTime = -1L

    @SerializedName("end")
    var endTime = -1L

    @SerializedName("description")
    var description = ""

    @SerializedName("thumb")
    var thumb = ""

    @SerializedName("title")
    var title = ""

    @SerializedName("age")
    var age = -1

    @SerializedName("stopmarker")
    var stopmarker = -1L

    @SerializedName("langStationId")
    var langStationId = -1L

    var channelIconUrl = ""

    /**
     * Keeps only the text after "iphone/" when it occurs exactly once: "img/iphone/a.jpg" becomes
     * "a.jpg", while zero or two markers give 1 or 3 parts and the cover is returned unchanged.
     */
    private fun concatProgramCover(cover: String): String {
        val parts: List<String> = cover.split("iphone/")
        return if (parts.size == 2) parts[1] else cover
    }


    @SerializedName("isAdultChannel")
    var isAdult = false

    @SerializedName("isWatched")
    var isWatched = false

    /**
     * Booleans go as bytes 1 or 0; a field added or moved here needs the same change in the Parcel
     * constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(channelTitle)
            writeLong(startTime)
            writeLong(endTime)
            writeString(description)
            writeString(thumb)
            writeString(title)
            writeInt(age)
            writeByte((if (isAdult) 1 else 0).toByte())
            writeByte((if (isWatched) 1 else 0).toByte())
            writeLong(stopmarker)
            writeString(channelIconUrl)
            writeLong(langStationId)
        }
    }

    /**
     * Defaults to not watched with stop position 0, unlike the -1 that the empty constructor
     * leaves in stopmarker.
     */
    constructor(program: Program, channel: Channel) : this(program, channel, false, 0L)

    constructor(program: Program, channel: Channel, isWatched: Boolean, stopmarker: Long) : this() {
        channelTitle = channel.title
        title = program.title
        startTime = program.startTime
        endTime = program.endTime
        description = program.description
        thumb = concatProgramCover(program.cover)
        age = program.minimumAge
        // Adult when the bit of value 256 is set in the channel flags, e.g. flags 257 gives true
        // and 255 gives false.
        isAdult = channel.flags and 256L != 0L
        this.isWatched = isWatched
        this.stopmarker = stopmarker
        channelIconUrl = channel.iconUrl
        langStationId = channel.langStationId
    }

    constructor(source: Parcel) : this() {
        // A null string read from the Parcel falls back to an empty string, matching the non-null
        // field defaults.
        channelTitle = source.readString() ?: ""
        startTime = source.readLong()
        endTime = source.readLong()
        description = source.readString() ?: ""
        thumb = source.readString() ?: ""
        title = source.readString() ?: ""
        age = source.readInt()
        isAdult = source.readByte() != 0.toByte()
        isWatched = source.readByte() != 0.toByte()
        stopmarker = source.readLong()
        channelIconUrl = source.readString() ?: ""
        langStationId = source.readLong()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<LpvrRecording> = object : Parcelable.Creator<LpvrRecording> {
            override fun createFromParcel(source: Parcel): LpvrRecording {
                return LpvrRecording(source)
            }

            override fun newArray(size: Int): Array<LpvrRecording?> {
                return arrayOfNulls(size)
            }
        }
    }
}
