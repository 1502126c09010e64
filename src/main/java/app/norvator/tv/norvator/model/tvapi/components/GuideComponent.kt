/*
 * Represents the guide target, which carries no data beyond the GUIDE component type set in the
 * superclass call.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

class GuideComponent() : UiNavigation(type = ComponentType.GUIDE) {

    constructor(source: Parcel) : this()

    override fun describeContents() = 0
    /**
     * Nothing is written, so unparcelling reads nothing and just builds a fresh instance.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GuideComponent> = object : Parcelable.Creator<GuideComponent> {
            override fun createFromParcel(source: Parcel) = GuideComponent(source)
            override fun newArray(size: Int) = arrayOfNulls<GuideComponent>(size)
        }
    }

}
