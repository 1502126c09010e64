/*
 * Sets up Firebase for the app, then asks for a fresh push token once Firebase has an app
 * instance. Tokens are saved to the data provider's token store, and each received message is
 * logged as a "push_received" event with its message id.
 */
package app.norvator.tv.norvator

import android.app.Activity
import android.app.Application
import android.content.Context
import app.norvator.tv.norvator.fcm.MyFirebaseMessagingService
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage

/**
 * Push messages (Firebase Cloud Messaging): set up, the device's token and what every message
 * passes through.
 */
object FcmHelper {

    fun init(application: Application) {
        FirebaseApp.initializeApp(application)
        registerToken(null)
    }

    /** Asks Firebase for the token again, once it is set up. */
    fun registerToken(activity: Activity?) {
        // A null activity falls back to the application context; if Firebase has no app yet, no
        // token is requested.
        if (isInitialized(activity ?: ExApplication.component.appContext())) MyFirebaseMessagingService.refreshToken()
    }

    fun saveToken(token: String) = ExApplication.dataProvider.tokenStore.save(token, "FcmHelper")

    fun handleRemoteMessage(context: Context, message: RemoteMessage) =
        ExApplication.dataProvider.analytics().logEvent("push_received", message.messageId)

    fun isInitialized(context: Context): Boolean = FirebaseApp.getApps(context).isNotEmpty()
}
