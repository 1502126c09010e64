/*
 * Builds a reminder notification from intent extras and does nothing without a channel id or a
 * programme name. On Android O and later it first creates the notification channel. It then posts
 * the notification keyed by the programme location id, and finally posts a RECEIVER_EVENT intent
 * to the app's broadcasts LiveData so screens observing it can react.
 */
package app.norvator.tv.norvator.network

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.actions.ActionNames
import nl.wellaria.tnd.R
import java.text.DateFormat
import java.util.Date

/**
 * Shows a programme reminder as a notification, and tells the open screens it came.
 */
class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val channelId = intent.getStringExtra("fcm_channel_id") ?: return
        val programName = intent.getStringExtra("programName") ?: return
        val channelName = intent.getStringExtra("channelName").orEmpty()
        // A missing start time gives 0, which shows as the epoch's time of day in the local zone.
        val start = intent.getLongExtra("programStartTime", 0L)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating an existing channel id again is allowed, so this runs on every reminder;
            // the channel name falls back to the id.
            manager.createNotificationChannel(NotificationChannel(channelId, intent.getStringExtra("fcm_channel_name") ?: channelId, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setContentTitle(programName)
            .setContentText("$channelName, ${DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(start))}")
            .setAutoCancel(true)
            .build()
        // The hash of the location id keys the notification, so a second reminder for the same
        // programme replaces the first; a missing id hashes to 0.
        NotificationManagerCompat.from(context).notify(intent.getStringExtra("programLocId").hashCode(), notification)
        // postValue, unlike setValue, is safe to call off the main thread.
        ExApplication.dataProvider.broadcasts().liveDataFor(ActionNames.RECEIVER_EVENT).postValue(Intent(ActionNames.RECEIVER_EVENT))
    }
}
