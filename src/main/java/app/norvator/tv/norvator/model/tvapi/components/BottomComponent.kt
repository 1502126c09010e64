/*
 * Models a navigation entry at the bottom location, holding a main target and a list of top
 * navigation components, and makes it Parcelable. writeToParcel writes id, title, label, icon, the
 * main component and the list, and the Parcel constructor reads them back in that sequence.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentLocation

class BottomComponent(
    id: String,
    title: String,
    label: String?,
    icon: String?,
    mainComponent: UiNavigation,
    topComponents: List<NavigationComponent>
) : NavigationComponent(id, title, label, icon, mainComponent, topComponents, location = ComponentLocation.BOTTOM),
    Parcelable {

    override fun describeContents() = 0

    /**
     * Field order must match writeToParcel. A null id or title is read back as an empty string,
     * a null label or icon as null.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString(),
        source.readString(),
        source.readMainComponentFromParcel(),
        ArrayList<NavigationComponent>().apply {
            // readList is given the NavigationComponent class loader so it can instantiate the
            // parcelled elements, which it appends to the fresh ArrayList.
            source.readList(this, NavigationComponent::class.java.classLoader)
        }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(title)
        writeString(label)
        writeString(icon)
        // The main component is written as a Parcelable together with its class name, and
        // readMainComponentFromParcel must read it back at this same position.
        writeParcelable(mainComponent, 0)
        writeList(topComponents)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BottomComponent> = object : Parcelable.Creator<BottomComponent> {
            override fun createFromParcel(source: Parcel) = BottomComponent(source)
            override fun newArray(size: Int) = arrayOfNulls<BottomComponent>(size)
        }
    }

}
