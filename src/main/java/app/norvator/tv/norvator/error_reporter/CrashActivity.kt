/*
 * Shows a crash report screen: the two text views are filled from the CRASH_LOG and DEVICE_INFO
 * string extras of the launching intent, and the button copies both into the clipboard as one
 * plain-text block.
 */
package app.norvator.tv.norvator.error_reporter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import com.google.android.material.button.MaterialButton
import nl.wellaria.tnd.R

class CrashActivity : AppCompatActivity(), TrackedScreen {

    companion object {
        private const val CRASH_LOG = "CRASH_LOG"
        private const val DEVICE_INFO = "DEVICE_INFO"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)

        // If either extra is missing, getStringExtra returns null and the matching text view stays
        // empty.
        val runtimeCrashLog = intent.getStringExtra(CRASH_LOG)
        val deviceInfo = intent.getStringExtra(DEVICE_INFO)

        val crashLog = findViewById<TextView>(R.id.error_log_text)
        crashLog.text = runtimeCrashLog

        val deviceInfoTextView = findViewById<TextView>(R.id.device_info_text)
        deviceInfoTextView.text = deviceInfo

        val copyToClipboardButton = findViewById<MaterialButton>(R.id.copy_to_clipboard_button)
        // The listener uses the two extras read above, so the copied text matches what the screen
        // shows. It is laid out as "DEVICE INFO:", newline, info, newline, "STACKTRACE:", newline,
        // log. A null extra is appended as the word "null".
        copyToClipboardButton.setOnClickListener {
            val copyString = StringBuilder().apply {
                append("DEVICE INFO:")
                appendLine()
                append(deviceInfo)
                appendLine()
                append("STACKTRACE:")
                appendLine()
                append(runtimeCrashLog)
            }
            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "crash_log" is only the label of the clip; the copied content is the built string.
            val clipData = ClipData.newPlainText("crash_log", copyString.toString())
            clipboardManager.setPrimaryClip(clipData)
            Toast.makeText(this, "Copied!", Toast.LENGTH_LONG).show()
        }
    }

    override fun getPageName(): String = "TestCrashActivity"
    override fun getTrackingParams(): Map<String, String> = super.getTrackingParams()
}
