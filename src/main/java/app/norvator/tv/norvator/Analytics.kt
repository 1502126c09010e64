/*
 * start logs an "app_start" event to the data provider's analytics tracker.
 */
package app.norvator.tv.norvator

import android.app.Application

/**
 * Starts the app's analytics: marks the app start in the tracker.
 */
object Analytics {
    fun init(application: Application) {}

    fun start(application: Application) = ExApplication.dataProvider.analytics().logEvent("app_start")
}
