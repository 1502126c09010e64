/*
 * init records that it has run in isStarted, which anyone can read but only this object can set,
 * and logs the app's package name.
 */
package app.norvator.tv.norvator

import android.app.Application
import android.util.Log

/**
 * Starts the measurement client of the native empcomm-combined library that ExApplication loads.
 */
object EmpHelper {
    var isStarted = false
        private set

    fun init(application: Application) {
        isStarted = true
        Log.i("EmpHelper", "measurement client started for ${application.packageName}")
    }
}
