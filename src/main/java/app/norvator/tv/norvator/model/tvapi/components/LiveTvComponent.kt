/*
 * Represents the live TV target, which holds no data beyond the LIVETV component type passed to
 * the superclass.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

class LiveTvComponent() : UiNavigation(type = ComponentType.LIVETV) {

    constructor(source: Parcel) : this()

    override fun describeContents() = 0
    /**
     * Nothing is written, so the parcelled form stays empty and the Parcel constructor ignores its
     * argument to create a new instance.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LiveTvComponent> = object : Parcelable.Creator<LiveTvComponent> {
            override fun createFromParcel(source: Parcel) = LiveTvComponent(source)
            override fun newArray(size: Int) = arrayOfNulls<LiveTvComponent>(size)
        }
    }

}
