/*
 * Stores the survey state by its enum name in a private preferences file and reads it back on each
 * call.
 */
package app.norvator.tv.norvator.settings

import android.app.Application
import android.content.Context
import app.norvator.tv.norvator.settings.csat.CsatState
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's own preferences: where the satisfaction survey stands.
 */
@Singleton
class AppPreferences @Inject constructor(application: Application) {
    private val prefs = application.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    /**
     * A stored name that is no longer a CsatState constant makes valueOf throw
     * IllegalArgumentException.
     */
    fun csatState(): CsatState = CsatState.valueOf(prefs.getString(KEY_CSAT, CsatState.NONE.name) ?: CsatState.NONE.name)

    /**
     * apply writes to disk later, but the next read already sees the new value.
     */
    fun setCsatState(state: CsatState) = prefs.edit().putString(KEY_CSAT, state.name).apply()

    companion object {
        private const val KEY_CSAT = "csat.state"
    }
}
