@file:JvmName("UiNavigationKt")

package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel

// Falls back to OtherComponent when no component could be read
fun Parcel.readMainComponentFromParcel(): UiNavigation {
    // UiNavigation's class loader lets the Parcel find each subclass's CREATOR.
    return readParcelable<UiNavigation>(UiNavigation::class.java.classLoader) ?: OtherComponent()
}
