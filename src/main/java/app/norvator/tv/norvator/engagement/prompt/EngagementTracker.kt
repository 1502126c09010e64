/*
 * Increments a per-activity counter in the engagement preferences file each time track runs.
 */
package app.norvator.tv.norvator.engagement.prompt

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ExApplication

/**
 * Counts the screens the user opens while the redirect policy allows it, per screen class.
 */
class EngagementTracker(private val activity: AppCompatActivity, private val policy: RedirectPolicy) {

    fun track() {
        // Logged-out users are not counted.
        if (!policy.isAllowed(ExApplication.dataProvider)) return
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The activity's simple class name is the key: opening MainActivity twice stores 2.
        val key = activity.javaClass.simpleName
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply()
    }

    companion object {
        const val PREFS = "engagement"
    }
}
