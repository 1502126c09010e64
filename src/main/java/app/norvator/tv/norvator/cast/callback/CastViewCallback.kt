/*
 * Every method has an empty default body, so a screen overrides only the events it handles.
 */
package app.norvator.tv.norvator.cast.callback

import android.view.View

/**
 * What a screen hears from its cast controller view; each screen takes the events it needs.
 */
interface CastViewCallback {
    /** The cast device's name was tapped. */
    fun onDeviceClicked(view: View) {}

    fun onSheetCollapsed(collapsed: Boolean) {}

    fun onStopCasting() {}

    fun onSheetStateChanged(sheetExpanded: Boolean) {}

    fun onSheetVisibilityChanged(visible: Boolean) {}

    fun onViewCreated(view: View) {}

    fun onCastFinished(goToHome: Boolean) {}
}
