/*
 * Holds the app-wide CastContext, which only attach can set. It stays null when getting the shared
 * instance throws a RuntimeException, so every reader must handle a null context.
 */
package app.norvator.tv.norvator.playback.chromecast

import android.app.Application
import app.norvator.tv.norvator.ds.providers.DataProvider
import com.google.android.gms.cast.framework.CastContext

/**
 * Sets up the Cast framework once, with the options of CastOptionsProvider, when the device
 * supports it.
 */
object ChromecastHolder {
    var castContext: CastContext? = null
        private set

    fun attach(application: Application, dataProvider: DataProvider) {
        castContext = try {
            CastContext.getSharedInstance(application)
        } catch (e: RuntimeException) {
            null
        }
    }
}
