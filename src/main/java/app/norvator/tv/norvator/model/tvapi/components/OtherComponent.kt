/*
 * Defines a navigation target of type OTHER that carries no data: writeToParcel writes nothing and
 * the Parcel constructor reads nothing, so unparcelling yields a fresh empty instance.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

class OtherComponent() : UiNavigation(ComponentType.OTHER) {

    constructor(source: Parcel) : this()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OtherComponent> = object : Parcelable.Creator<OtherComponent> {
            override fun createFromParcel(source: Parcel): OtherComponent {
                return OtherComponent(source)
            }

            override fun newArray(size: Int): Array<OtherComponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
