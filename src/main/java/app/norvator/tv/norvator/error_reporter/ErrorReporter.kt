/*
 * Replaces the default uncaught-exception handler with one that logs the throwable and opens
 * CrashActivity, passing the stack trace and device details as extras.
 */
package app.norvator.tv.norvator.error_reporter

import android.app.Application
import android.content.Intent
import android.os.Build
import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Catches an exception that nothing handled and shows it on the crash screen, with the device's
 * details, instead of closing the app without a word.
 */
object ErrorReporter {

    const val CRASH_LOG = "CRASH_LOG"
    const val DEVICE_INFO = "DEVICE_INFO"

    fun attach(application: Application) {
        // Replaces any handler set before; attach it once, early in the app's start.
        Thread.setDefaultUncaughtExceptionHandler { _, throwable -> report(application, throwable) }
    }

    fun report(application: Application, throwable: Throwable) {
        Log.e("ErrorReporter", "uncaught exception", throwable)
        // The stack trace is rendered to a string so it fits in an Intent extra.
        val log = StringWriter().also { throwable.printStackTrace(PrintWriter(it)) }.toString()
        val intent = Intent(application, CrashActivity::class.java)
            .putExtra(CRASH_LOG, log)
            .putExtra(DEVICE_INFO, deviceInfo(application))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        application.startActivity(intent)
    }

    private fun deviceInfo(application: Application): String = buildString {
        appendLine("App: ${application.packageName}")
        appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL}")
        append("Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
    }
}
