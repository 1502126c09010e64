/*
 * Receives Firebase push messages and token changes. refreshToken fetches the instance id and
 * token, stores them in preferences and the token store, then subscribes to the topics.
 * clearPushToken resets the sent flag and deletes the instance id. Incoming messages are routed by
 * data keys: "no" messages post in-app LiveData signals, and "p" messages wake reminders and pass
 * program details to NotificationReceiver. Every other message becomes a notification, built
 * either from the notification payload or from data fields. Both notification paths build on the
 * per-session channel from createChannelBuilder and post through postNotification.
 */
package app.norvator.tv.norvator.fcm

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.FcmHelper
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.ds.models.program.UProgram
import app.norvator.tv.norvator.ds.models.reminder.UReminder
import app.norvator.tv.norvator.ds.providers.PickMix
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.network.NotificationReceiver
import app.norvator.tv.norvator.common.actions.ActionNames
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random
import nl.wellaria.tnd.R

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private val TOPICS = arrayOf("global")

        /**
         * Forgets this device's push token, on the device and, when Firebase runs, at Firebase.
         */
        @JvmStatic
        fun clearPushToken() {
            val dataProvider = ExApplication.accessor.dataProvider
            // The flag is cleared before deletion, so a later refreshToken has to set it again
            // after a new token is stored.
            dataProvider.preferences().setTokenSent(false)
            if (FcmHelper.isInitialized(ExApplication.component.appContext())) {
                // deleteInstanceId is a blocking Firebase call, so it runs on its own thread. This
                // method returns before the deletion finishes.
                Thread { FirebaseInstanceId.getInstance().deleteInstanceId() }.start()
            }
        }

        @JvmStatic
        private fun subscribeTopics() {
            // Subscribes to every name in TOPICS, which holds only "global".
            TOPICS.forEach {
                FirebaseMessaging.getInstance().subscribeToTopic(it)
            }
        }

        @JvmStatic
        fun refreshToken() {
            val dataProvider = ExApplication.accessor.dataProvider
            synchronized("MyFirebaseMessaging") {
                // The listener runs later, when the Firebase task succeeds. A failed task adds no
                // listener, so nothing is stored and the sent flag is left as it was.
                FirebaseInstanceId.getInstance().instanceId
                    .addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
                        override fun onSuccess(instanceIdResult: InstanceIdResult?) {
                            try {
                                instanceIdResult?.id?.let {
                                    dataProvider.preferences().setInstanceId(it)
                                }
                                // With a null token, only the instance id is saved. The token,
                                // store and sent flag stay untouched, and no topics are
                                // subscribed.
                                val newToken = instanceIdResult?.token
                                if (newToken != null) {
                                    dataProvider.preferences().setFcmToken(newToken)

                                    val tokenStore = dataProvider.tokenStore
                                    tokenStore.save(newToken, "MyFirebaseMessaging")

                                    // Marked sent only after the token is in both preferences and
                                    // the token store. Any exception in these steps falls to the
                                    // catch and sets the flag back to false.
                                    dataProvider.preferences().setTokenSent(true)
                                    subscribeTopics()
                                }
                            } catch (e: Exception) {
                                Log.e("MyFirebaseMessaging", "Failed to complete token refresh", e)
                                dataProvider.preferences().setTokenSent(false)
                            }
                        }
                    })
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The pushed token is saved through FcmHelper first. refreshToken then fetches the token
        // again through instanceId, which also records the instance id.
        FcmHelper.saveToken(token)
        MyFirebaseMessagingService.refreshToken()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // data is read from the message before the base and FcmHelper handlers run; the routing
        // below uses only this map.
        val data = message.data

        super.onMessageReceived(message)
        // Runs before the session check, so FcmHelper sees every message, even when the session is
        // not ready and the rest is skipped.
        FcmHelper.handleRemoteMessage(this, message)

        if (!ExApplication.accessor.session.isReady()) {
            return
        }

        val appInForeground = isAppInForeground()
        // Key order decides the route: a message with both "no" and "p" is handled only as a
        // message type. Only the last branch checks isSuppressed.
        if (data.containsKey("no")) {
            handleMessageType(data)
        } else if (data.containsKey("p")) {
            handleProgramMessage(data)
        } else {
            if (ExApplication.accessor.session.isSuppressed()) {
                return
            }

            // With the app in the foreground, or with an empty data map, the notification
            // payload's title and body are shown. Otherwise the data fields drive the
            // notification.
            if (appInForeground || data.isEmpty()) {
                showSystemNotification(message.notification)
            } else {
                showDataNotification(data)
            }
        }
    }

    private fun showDataNotification(data: Map<String, String>) {

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = createChannelBuilder(notificationManager)
        builder.setColor(ResourcesCompat.getColor(resources, R.color.notificationColor, null))

        // Each button is added only when its action URL key exists; a missing title key gives the
        // button a null title.
        if (data.containsKey("buttonOneActionUrl"))
            addActionButton(builder, data["buttonOneActionUrl"], data["buttonOneTitle"])
        if (data.containsKey("buttonTwoActionUrl"))
            addActionButton(builder, data["buttonTwoActionUrl"], data["buttonTwoTitle"])
        if (data.containsKey("notificationActionUrl"))
            this.setContentActionIntent(builder, data["notificationActionUrl"])

        // With "imageUrl" the notification is posted after the image download. Without it, the
        // notification is posted at once.
        if (data.containsKey("imageUrl"))
            loadBigPictureAndNotify(builder, data["imageUrl"], data["title"], data["body"], notificationManager)
        else
            postNotification(builder, data["title"], data["body"], notificationManager)
    }

    private fun handleProgramMessage(data: Map<String, String>) {
        postReminderIntent()
        sendChannelBroadcast(data)
    }

    private fun postReminderIntent() {
        // The LiveData is looked up by filter name; if the map holds no entry for it, nothing is
        // posted. postValue can be called from this service's worker thread.
        val reminderLiveData = ExApplication.accessor.dataProvider.broadcasts().map[UReminder.REMINDER_FILTER]
        reminderLiveData
            ?.postValue(Intent(UReminder.REMINDER_FILTER))
    }

    private fun setContentActionIntent(builder: NotificationCompat.Builder, contentUrl: String?) {
        val resultIntent = Intent(this, SplashActivity::class.java)
        resultIntent.data = Uri.parse(contentUrl)
        // Unlike the button intents, the content intent adds CLEAR_TOP. The URL goes both into the
        // data URI and into the extra that SplashActivity reads.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        resultIntent.putExtra(SplashActivity.EXTRA_NOTIFICATION_ACTION, contentUrl)
        // Request code 0 is shared with addActionButton. Intent matching ignores extras and flags,
        // so these PendingIntents are told apart only by their data URI.
        val resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        builder.setContentIntent(resultPendingIntent)
    }

    private fun handleMessageType(data: Map<String, String>) {
        // Only "fave" and "pnm" do anything; any other value of "no" is ignored.
        when (data["no"]) {
            "fave" -> postFavoriteIntent()
            "pnm" -> {
                postPickMixIntent()
                // After posting the PickMix signal, the pick mix is also told that its content
                // changed.
                ExApplication.accessor.dataProvider.pickMix.notifyChanged()
            }
        }
    }

    private fun postFavoriteIntent() {
        val intent = Intent(ActionNames.FAVORITE_FILTER)
        intent.setPackage(packageName)
        val favoriteLiveData = ExApplication.accessor.dataProvider.broadcasts().map[ActionNames.FAVORITE_FILTER]
        favoriteLiveData?.postValue(intent)
    }

    private fun postPickMixIntent() {
        val pickMixLiveData = ExApplication.accessor.dataProvider.broadcasts().map[PickMix.ACTION]
        pickMixLiveData?.postValue(Intent(PickMix.ACTION))
    }

    // Hands the program reminder to NotificationReceiver once all its fields are present
    private fun sendChannelBroadcast(data: Map<*, *>) {
        // Missing keys become empty strings, which then fail the check below and suppress the
        // broadcast. For example, {l, ch, p, dt="5000"} passes with start time 5000, while a
        // message without "ch" sends nothing.
        val locId = data["l"]?.toString() ?: ""
        val notificationChannelName = ExApplication.accessor.session.getChannelName()
        val channelName = data["ch"]?.toString() ?: ""
        val programName = data["p"]?.toString() ?: ""
        val startTime = parseStartTime(data)
        if (locId.isNotEmpty() && channelName.isNotEmpty() &&
            programName.isNotEmpty() && startTime != 0L) {
            val broadcastIntent = Intent(this, NotificationReceiver::class.java)
            broadcastIntent.setPackage(packageName)
            broadcastIntent.putExtra("channelName", channelName)
            broadcastIntent.putExtra("programStartTime", parseStartTime(data))
            broadcastIntent.putExtra("programName", programName)
            broadcastIntent.putExtra("programLocId", locId)
            // The channel id is built in the same "com.norvator.tv.<name>" form as
            // createNotificationChannel, so the receiver can post into the same channel.
            broadcastIntent.putExtra("fcm_channel_id", "com.norvator.tv.$notificationChannelName")
            broadcastIntent.putExtra("fcm_channel_name", notificationChannelName)
            sendBroadcast(broadcastIntent)
        }
    }

    private fun parseStartTime(data: Map<*, *>): Long {
        // An explicit "dt" value wins. Only without it is the start time taken from the "l" field
        // through UProgram.crackLocIdForStartTime.
        val dtStartTime = data["dt"]
        if (dtStartTime != null) {
            return dtStartTime.toString().toLong()
        }
        val locStartTime = data["l"]
        // Returns 0 when neither "dt" nor "l" is present, and sendChannelBroadcast treats 0 as no
        // start time.
        return locStartTime?.let { UProgram.crackLocIdForStartTime(it.toString()) }?:0
    }

    private fun showSystemNotification(notification: RemoteMessage.Notification?) {

        val resultIntent = Intent(this, SplashActivity::class.java)
        // This path carries no URL. The notification only reopens SplashActivity, and a null
        // payload gives a null title and body.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

        val resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationBuilder = createChannelBuilder(notificationManager)
        notificationBuilder.setContentIntent(resultPendingIntent)
        postNotification(notificationBuilder, notification?.title, notification?.body, notificationManager)
    }

    private fun isAppInForeground(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list counts as not in the foreground.
        activityManager.runningAppProcesses?.let {
            it.forEach { process ->
                if (process.processName == packageName && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return true
            }
        }
        return false
    }

    /**
     * Each button's PendingIntent carries its own URL as data, and also in the
     * EXTRA_NOTIFICATION_ACTION extra.
     */
    private fun addActionButton(builder: NotificationCompat.Builder, url: String?, title: String?) {
        val intent = Intent(this, SplashActivity::class.java)
        intent.data = Uri.parse(url)
        intent.putExtra(SplashActivity.EXTRA_NOTIFICATION_ACTION, url)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        builder.addAction(
            NotificationCompat.Action.Builder(R.drawable.ic_stat_notification, title, pendingIntent).build()
        )
    }

    private fun loadBigPictureAndNotify(builder: NotificationCompat.Builder, imageUrl: String?, title: String?, messageBody: String?, notificationManager: NotificationManager) {
        // loadBitmap reports back synchronously, so this call returns only after the notification
        // is posted.
        loadBitmap(imageUrl, object : ResultListener<Bitmap> {
            override fun give(result: Bitmap?) {
                builder.setStyle(NotificationCompat.BigPictureStyle()
                    .bigPicture(result))
                postNotification(builder, title, messageBody, notificationManager)
            }

        })
    }

    private fun loadBitmap(url: String?, resultListener: ResultListener<Bitmap>) {
        try {
            val imageUrl = URL(url)
            val connection = imageUrl.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            // The download runs on the calling thread and blocks until the stream is decoded.
            val bitmap = connection.inputStream.use { BitmapFactory.decodeStream(it) }
            connection.disconnect()
            resultListener.give(bitmap)

        } catch (e: Exception) {
            // On any failure the listener still gets called with null, so the notification is
            // posted anyway, with a big picture style holding no image.
            resultListener.give(null)
        }
    }

    private fun postNotification(notificationBuilder: NotificationCompat.Builder, title: String?, messageBody: String?, notificationManager: NotificationManager) {

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // A random id below 60000 gives each post its own id in most cases, so new notifications
        // rarely replace earlier ones.
        val id = Random().nextInt(60000)
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
        notificationManager.notify(id, notificationBuilder.build())
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(notificationManager: NotificationManager): String {
        val name = ExApplication.accessor.session.getChannelName()
        val channelId = "com.norvator.tv.$name"
        // The channel is named after the session's channel name. Creating it again with the same
        // id does not make a duplicate channel.
        val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT)
        notificationManager.createNotificationChannel(channel)
        return channelId

    }

    private fun createChannelBuilder(notificationManager: NotificationManager) : NotificationCompat.Builder{
        // Channels exist only from Android O on; below that no channel is created, and the builder
        // gets no real channel id.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(notificationManager)
        } else { "" }
        return NotificationCompat.Builder(this, channelId)
    }
}
