package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

/**
 * Parcelable base for navigation targets tagged with a ComponentType given by subclasses.
 */
abstract class UiNavigation(
    val type: ComponentType
) : Parcelable
