/*
 * Small helpers for TV API screens. They cover window setup, reading the page id from the
 * launching intent, orientation and tablet-layout checks, and a LiveData setter that skips equal
 * values.
 */
package app.norvator.tv.norvator.tvapi.utils

import android.app.Activity
import android.provider.Settings
import android.view.Window
import androidx.lifecycle.MutableLiveData
import app.norvator.tv.norvator.common.ui.DisplayUtils

object ActivityUtils {
    /**
     * Lets the screen play shared-element transitions. A window feature can only be requested
     * before the content is set; once it is, the theme's windowContentTransitions decides.
     */
    fun setup(activity: Activity) {
        // peekDecorView stays null until the content is installed, and requestFeature throws after
        // that point. Checking first makes a late call to setup do nothing instead of crashing.
        if (activity.window.peekDecorView() == null) activity.window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
    }
}

/** The page the screen was opened from, for analytics. */
fun Activity.extractPageId(): String = intent?.getStringExtra("page_id").orEmpty()

/**
 * The system setting defaults to 0 when it is absent, so only an explicit 1 counts as enabled.
 */
fun Activity.isAutoRotationEnabled(): Boolean =
    Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1

fun Activity.isLandscape(): Boolean = DisplayUtils.isLandscape(this)

/** Tablets in landscape show the details beside the player. */
fun Activity.useTabletLayout(): Boolean = DisplayUtils.isTablet(this) && isLandscape()

/** Sets [value] unless it is already the value, so observers hear only changes. */
fun <T> MutableLiveData<T>.updateValue(value: T) {
    // The comparison uses equals, so a new but equal list does not notify observers. A null
    // argument on a LiveData that has no value yet is skipped too.
    if (this.value != value) this.value = value
}
