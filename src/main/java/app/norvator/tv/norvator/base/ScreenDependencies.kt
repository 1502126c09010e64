package app.norvator.tv.norvator.base

import android.app.Activity
import app.norvator.tv.norvator.core.settings.AppConfig
import app.norvator.tv.norvator.ds.providers.DataProvider

/**
 * What a screen's presenters are built with: the screen, the data provider and the settings.
 */
class ScreenDependencies(val activity: Activity, val dataProvider: DataProvider, val settings: AppConfig) {

    /**
     * Query parameters that identify the user and this device to the operator's web pages.
     */
    fun identityParams(): Map<String, String> = mapOf(
        "deviceId" to dataProvider.preferences().deviceId(),
        "profileId" to dataProvider.session().profileId()
    )
}
