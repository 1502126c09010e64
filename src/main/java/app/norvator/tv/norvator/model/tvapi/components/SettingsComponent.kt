package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

/**
 * Defines a settings navigation target tagged with type MORE; it holds no data, so parcelling
 * writes nothing and unparcelling builds a fresh instance.
 */
class SettingsComponent() : UiNavigation(ComponentType.MORE) {

    constructor(source: Parcel) : this()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SettingsComponent> =
                object : Parcelable.Creator<SettingsComponent> {
                    override fun createFromParcel(source: Parcel): SettingsComponent {
                        return SettingsComponent(source)
                    }

                    override fun newArray(size: Int): Array<SettingsComponent?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
