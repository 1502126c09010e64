/*
 * Parcelable color pair with a default and a brand color int, both defaulting to 0. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package app.norvator.tv.norvator.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.ColorInt

data class BrandingColor(@ColorInt var default: Int = 0,
                         @ColorInt var brand: Int = 0) : Parcelable {

    /**
     * Reads default then brand, matching the write order in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(default)
        parcel.writeInt(brand)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Used to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<BrandingColor> {
        override fun createFromParcel(parcel: Parcel): BrandingColor {
            return BrandingColor(parcel)
        }

        override fun newArray(size: Int): Array<BrandingColor?> {
            return arrayOfNulls(size)
        }
    }
}
