/*
 * Parcelable model of a pick-and-mix offer, filled by Gson from JSON keys and passed between
 * Android components through a Parcel. writeToParcel writes the fields in a fixed sequence, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same sequence. Only
 * pickedStations and offer carry @Expose, so a Gson instance set to require that annotation would
 * serialize just those two fields.
 */
package app.norvator.tv.norvator.model.channel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PickMixOffer : Parcelable {
    @SerializedName("name")
    var name: String = ""

    @SerializedName("desc")
    var description: String = ""

    @SerializedName("number")
    var maxPicks: Int = -1

    @Expose
    @SerializedName("pickedstations")
    var pickedStations: List<Int> = arrayListOf()

    @SerializedName("availablestations")
    var availableStations: List<Int> = emptyList()

    @Expose
    @SerializedName("of")
    var offer: Long = 0L

    @SerializedName("canpick")
    var canPick: Boolean = false

    @SerializedName("canpickreason")
    var canPickReason: CanPickReason? = null

    @Suppress("unused")
    constructor(`in`: Parcel) {
        // Reads must follow the exact order of writeToParcel (name, offer, description, maxPicks,
        // canPick, both lists, reason); changing one side alone shifts every later field.
        name = `in`.readString() ?: ""
        offer = `in`.readLong()
        description = `in`.readString() ?: ""
        maxPicks = `in`.readInt()
        // canPick travels as an int, so 1 reads back as true and any other value as false.
        canPick = 1 == `in`.readInt()
        val picked = ArrayList<Int>()
        `in`.readList(picked, Int::class.java.classLoader)
        pickedStations = picked
        val available = ArrayList<Int>()
        `in`.readList(available, Int::class.java.classLoader)
        availableStations = available
        canPickReason = `in`.readValue(CanPickReason::class.java.classLoader) as CanPickReason?
    }

    @Suppress("unused")
    constructor()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeLong(offer)
        dest.writeString(description)
        dest.writeInt(maxPicks)
        dest.writeInt(if (canPick) 1 else 0)
        dest.writeList(pickedStations)
        dest.writeList(availableStations)
        dest.writeValue(canPickReason)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Suppress("unused")
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PickMixOffer> = object : Parcelable.Creator<PickMixOffer> {
            override fun createFromParcel(source: Parcel): PickMixOffer {
                return PickMixOffer(source)
            }

            override fun newArray(size: Int): Array<PickMixOffer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
