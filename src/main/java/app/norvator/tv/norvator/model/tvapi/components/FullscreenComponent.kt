/*
 * Represents a fullscreen target identified only by an id, which is parcelled as a single string
 * under the FULLSCREEN component type.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

class FullscreenComponent(id: String) : SingleComponent(ComponentType.FULLSCREEN, id) {

    /**
     * The id parameter is non-null, so a missing id in the parcel is rebuilt as an empty string.
     */
    constructor(source: Parcel) : this(source.readString() ?: "")

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) { writeString(id) }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FullscreenComponent> = object : Parcelable.Creator<FullscreenComponent> {
            override fun createFromParcel(source: Parcel) = FullscreenComponent(source)
            override fun newArray(size: Int) = arrayOfNulls<FullscreenComponent>(size)
        }
    }

}
