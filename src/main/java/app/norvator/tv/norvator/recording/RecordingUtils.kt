/*
 * Posts a refresh Intent on the shared broadcast LiveData under ACTION_REFRESH, so observers of
 * that key reload their recordings. postValue lets this run from any thread.
 */
package app.norvator.tv.norvator.recording

import android.content.Intent
import app.norvator.tv.norvator.ds.providers.DataProvider

object RecordingUtils {
    const val ACTION_REFRESH = "app.norvator.tv.norvator.npvr.NpvrManager.RefreshNpvr"

    /** Tells the screens showing recordings to load them again. */
    fun refreshRecordings(dp: DataProvider) = dp.broadcasts().liveDataFor(ACTION_REFRESH).postValue(Intent(ACTION_REFRESH))
}
