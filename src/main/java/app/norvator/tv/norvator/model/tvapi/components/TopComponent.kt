/*
 * Concrete navigation entry that defaults to no children and the TOP location, and parcels all its
 * fields, including the nested main component and child entries.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentLocation

class TopComponent(
    id: String,
    title: String,
    label: String?,
    icon: String?,
    mainComponent: UiNavigation,
    topComponents: List<NavigationComponent> = listOf(),
    location: ComponentLocation = ComponentLocation.TOP
) : NavigationComponent(id, title, label, icon, mainComponent, topComponents, location) {

    /**
     * Must read in the same order that writeToParcel writes: id, title, label, icon, main
     * component, children, location; a null id or title becomes an empty string.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString(),
        source.readString(),
        source.readMainComponentFromParcel(),
        mutableListOf<NavigationComponent>().also {
            // Fills the new list with the parcelled children, resolving their classes through the
            // NavigationComponent class loader.
            source.readList(
                it,
                NavigationComponent::class.java.classLoader
            )
        },
        ComponentLocation.valueOf(source.readString() ?: "")
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(label)
        dest.writeString(icon)
        // writeParcelable stores the class along with the data, which lets
        // readMainComponentFromParcel rebuild the right subclass.
        dest.writeParcelable(mainComponent, 0)
        dest.writeList(topComponents)
        dest.writeString(location.toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TopComponent> = object : Parcelable.Creator<TopComponent> {
            override fun createFromParcel(source: Parcel): TopComponent {
                return TopComponent(source)
            }

            override fun newArray(size: Int): Array<TopComponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
