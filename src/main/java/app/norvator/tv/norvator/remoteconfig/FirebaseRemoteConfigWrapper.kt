/*
 * Passes each string lookup straight to FirebaseRemoteConfig, so the values come from whatever
 * config that instance has activated.
 */
package app.norvator.tv.norvator.remoteconfig

import app.norvator.tv.norvator.settings.RemoteConfigProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Remote settings from Firebase Remote Config.
 */
class FirebaseRemoteConfigWrapper(private val remoteConfig: FirebaseRemoteConfig) : RemoteConfigProvider {
    override fun getString(key: String): String = remoteConfig.getString(key)
}
