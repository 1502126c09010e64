/*
 * Holds recording-wide settings that Gson fills and that pass between Android components as a
 * Parcelable. The feature checks each test one bit of a single int mask.
 */
package app.norvator.tv.norvator.model.recording

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class AllRecordingsSettings constructor() : Parcelable {

    @SerializedName("durationLimitInSeconds")
    var durationLimitInSeconds: Long = -1

    @SerializedName("features")
    var features: Int = 0

    /**
     * Reads the fields in the same order that writeToParcel writes them. Changing one order
     * without the other scrambles the values.
     */
    constructor(source: Parcel) : this() {
        durationLimitInSeconds = source.readLong()
        features = source.readInt()
    }

    fun seriesEnabled(): Boolean {
        // With features = 3 both bits are set, so series and trick play are both enabled. With
        // features = 1 only trick play is enabled.
        return (features and FEATURE_SERIES) != 0
    }

    fun trickPlayEnabled(): Boolean {
        return (features and FEATURE_TRICKPLAY) != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(durationLimitInSeconds)
        writeInt(features)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        // Bit flags in [features]
        private const val FEATURE_TRICKPLAY = 1
        const val FEATURE_SERIES = 2
        @JvmField
        val CREATOR: Parcelable.Creator<AllRecordingsSettings> = object : Parcelable.Creator<AllRecordingsSettings> {
            override fun createFromParcel(source: Parcel): AllRecordingsSettings = AllRecordingsSettings(source)
            override fun newArray(size: Int): Array<AllRecordingsSettings?> = arrayOfNulls(size)
        }
    }
}
