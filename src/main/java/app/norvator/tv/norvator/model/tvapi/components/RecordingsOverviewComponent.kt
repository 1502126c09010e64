/*
 * Defines a data-free navigation target of type RECORDINGS; parcelling writes and reads nothing,
 * and CREATOR rebuilds it through the Parcel constructor.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

class RecordingsOverviewComponent() : UiNavigation(ComponentType.RECORDINGS) {

    /**
     * Reads nothing because writeToParcel writes nothing; any field added must be written there
     * and read here in the same order.
     */
    constructor(source: Parcel) : this()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordingsOverviewComponent> =
                object : Parcelable.Creator<RecordingsOverviewComponent> {
                    override fun createFromParcel(source: Parcel): RecordingsOverviewComponent {
                        return RecordingsOverviewComponent(source)
                    }

                    override fun newArray(size: Int): Array<RecordingsOverviewComponent?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
