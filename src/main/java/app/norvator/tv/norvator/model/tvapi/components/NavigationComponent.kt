/*
 * Holds a menu entry's id, texts, main navigation target, child entries and location; subclasses
 * provide the parcelling.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentLocation

abstract class NavigationComponent(
    val id: String,
    val title: String,
    var label: String?,
    val icon: String?,
    var mainComponent: UiNavigation,
    val topComponents: List<NavigationComponent>,
    val location: ComponentLocation
) : Parcelable {

    // True when the main component is a library whose root is not this component
    val hasParentComponent: Boolean
        get() = mainComponent.let { it is LibraryComponent && it.libraryRoot != id }

    /**
     * With children, this returns a new list headed by this entry, so two children give three
     * items; without children it returns the empty list, which gives no menu.
     */
    fun getMenuComponents(): List<NavigationComponent> {
        return if (topComponents.isNotEmpty()) {
            mutableListOf<NavigationComponent>().apply {
                add(this@NavigationComponent)
                addAll(topComponents)
            }
        } else {
            topComponents
        }
    }
}
