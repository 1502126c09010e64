/*
 * Models a navigation entry with an unsupported location, a main target, optional top navigation
 * components and an optional internal title, and makes it Parcelable. It can be built directly or
 * from a ShortNav, whose labelOrTitle fills both title and label. writeToParcel writes id, title,
 * label, icon, the main component, the top component list and internalTitle. The Parcel
 * constructor reads them in that sequence, with internalTitle last.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.labelOrTitle

class NavComponent(
    id: String,
    title: String,
    label: String?,
    icon: String?,
    mainComponent: UiNavigation,
    topComponents: List<NavigationComponent> = emptyList(),
    val internalTitle: String? = null
) : NavigationComponent(id, title, label, icon, mainComponent, topComponents, location = ComponentLocation.UNSUPPORTED) {

    override fun describeContents() = 0

    /**
     * A null id or title is read back as an empty string, while label, icon and internalTitle keep
     * null.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString(),
        source.readString(),
        source.readMainComponentFromParcel(),
        ArrayList<NavigationComponent>().apply {
            // Elements are loaded with the NavigationComponent class loader and appended to a new
            // ArrayList.
            source.readList(this, NavigationComponent::class.java.classLoader)
        },
        source.readString()
    )

    /**
     * Title and label both come from labelOrTitle, so they are equal for components built this
     * way.
     */
    constructor(
        id: String,
        navAsset: ShortNav,
        mainComponent: UiNavigation,
        topComponents: List<NavigationComponent> = emptyList(),
        icon: String? = null
    ) : this(id, navAsset.labelOrTitle, navAsset.labelOrTitle, icon, mainComponent, topComponents, navAsset.internalTitle)

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(title)
        writeString(label)
        writeString(icon)
        writeParcelable(mainComponent, 0)
        writeList(topComponents)
        writeString(internalTitle)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NavComponent> = object : Parcelable.Creator<NavComponent> {
            override fun createFromParcel(source: Parcel) = NavComponent(source)
            override fun newArray(size: Int) = arrayOfNulls<NavComponent>(size)
        }
    }
}
