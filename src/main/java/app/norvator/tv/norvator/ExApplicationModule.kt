/*
 * Dagger module that builds app-wide objects from the Application given to its constructor: the
 * application itself, a notification manager, a Firebase remote-config wrapper, a lifecycle
 * listener and a flow of foreground state. The other providers that take an Application parameter
 * get the instance bound by getApplication. None of the methods has a scope annotation, so Dagger
 * calls them again for each injection. The Flow provider wraps the process lifecycle in a
 * callbackFlow that registers an observer per collector and removes it when collection ends.
 */
package app.norvator.tv.norvator

import android.app.Application
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.norvator.tv.norvator.common.AppLifecycleListener
import app.norvator.tv.norvator.remoteconfig.FirebaseRemoteConfigWrapper
import app.norvator.tv.norvator.settings.RemoteConfigProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import dagger.Module
import dagger.Provides
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.sendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

@Module
class ExApplicationModule(private val application: Application) {

    /**
     * The other providers that declare an Application parameter receive this same
     * constructor-supplied instance.
     */
    @Provides
    fun getApplication(): Application = this.application

    @Provides
    fun provideNotificationManager(application: Application): NotificationManagerCompat {
        return NotificationManagerCompat.from(application)
    }

    @Provides
    fun provideRemoteConfig(): RemoteConfigProvider {
        // getInstance returns the shared Firebase instance, so these settings are applied to it
        // again each time this provider runs.
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        remoteConfig.setConfigSettings(configSettings)
        return FirebaseRemoteConfigWrapper(remoteConfig)
    }

    @Provides
    fun provideAppLifecycleListener(application: Application): AppLifecycleListener {
        return AppLifecycleListener(application)
    }

    // Emits true when the process is resumed and false when it is paused.
    @ExperimentalCoroutinesApi
    @Provides
    fun provideProcessLifecycleOwner(): Flow<Boolean> {
        // The flow is cold, so each collector runs this block and gets its own observer
        // registration.
        return callbackFlow {

            // sendBlocking waits until the channel accepts the value. A failure, such as a send
            // after the channel has closed, is printed and dropped so that lifecycle dispatch goes
            // on.
            fun emitForegroundState(foreground: Boolean) {
                @Suppress("EXPERIMENTAL_API_USAGE")
                try {
                    sendBlocking(foreground)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val lifecycleListener = object : LifecycleObserver {

                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                fun onPause() {
                    emitForegroundState(false)
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                fun onResume() {
                    emitForegroundState(true)
                }
            }

            val lifecycle = ProcessLifecycleOwner.get().lifecycle
            // A newly added observer is brought up to the lifecycle's current state, so a process
            // that is already resumed triggers onResume at once and gives the collector a first
            // value.
            lifecycle.addObserver(lifecycleListener)

            // Suspends until the collector cancels; callbackFlow needs this to keep the channel
            // open. Then the observer leaves the process lifecycle.
            awaitClose { lifecycle.removeObserver(lifecycleListener) }

        }
    }

}
