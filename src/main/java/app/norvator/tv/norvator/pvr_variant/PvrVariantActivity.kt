/*
 * Shows a yes/no dialog on creation and stores the answer as a boolean in private shared
 * preferences, which AssetStateLauncher reads when scheduling. Every dismissal finishes the
 * activity. Dismissing without pressing a button stores nothing, so an earlier answer stays.
 */
package app.norvator.tv.norvator.pvr_variant

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import nl.wellaria.tnd.R

/**
 * Lets the user record in the cloud instead of on the TV box: asks, keeps the answer, closes.
 */
class PvrVariantActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AlertDialog.Builder(this)
            .setMessage(R.string.change_to_npvr)
            .setPositiveButton(R.string.yes) { _, _ -> saveCloudRecording(true) }
            .setNegativeButton(R.string.no) { _, _ -> saveCloudRecording(false) }
            .setOnDismissListener { finish() }
            .show()
    }

    private fun saveCloudRecording(cloud: Boolean) =
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_CLOUD_RECORDING, cloud).apply()

    companion object {
        const val PREFS = "pvr_variant"
        const val KEY_CLOUD_RECORDING = "cloudRecording"
    }
}
