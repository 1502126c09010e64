/*
 * Carries two free-registration URLs plus an OpenX host and zone id, read from dotted JSON keys,
 * and moves them between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same four-string order, because a Parcel holds values by position
 * only.
 */
package app.norvator.tv.norvator.model.login

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

data class FreeRegistrationResponse(
    @SerializedName("FreeRegistration.BaseUrl")
    val registrationUrl: String = "",
    @SerializedName("FreeRegistration.MoreInfoUrl")
    val moreInformationUrl: String = "",
    @SerializedName("OpenX.Host")
    val openxHost: String = "",
    @SerializedName("OpenX.Zones.FreeRegistration.Banner.ZoneId")
    val openxZoneId: String = ""
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them; orEmpty turns a null string into an
     * empty one so the non-null properties hold.
     */
    constructor(source: Parcel) : this(
            source.readString().orEmpty(),
            source.readString().orEmpty(),
            source.readString().orEmpty(),
            source.readString().orEmpty()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(registrationUrl)
        writeString(moreInformationUrl)
        writeString(openxHost)
        writeString(openxZoneId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FreeRegistrationResponse> = object : Parcelable.Creator<FreeRegistrationResponse> {
            override fun createFromParcel(source: Parcel): FreeRegistrationResponse = FreeRegistrationResponse(source)
            override fun newArray(size: Int): Array<FreeRegistrationResponse?> = arrayOfNulls(size)
        }
    }
}
