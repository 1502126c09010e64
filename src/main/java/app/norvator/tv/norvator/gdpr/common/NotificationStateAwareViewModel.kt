package app.norvator.tv.norvator.gdpr.common

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel

import app.norvator.tv.norvator.common.ObservableValue
import app.norvator.tv.norvator.tvapi.utils.ObserverHub

/**
 * A [ViewModel] that provides information about the app's notification setting
 * and checks it again on every ON_RESUME event of the observed lifecycle.
 */
abstract class NotificationStateAwareViewModel(
        private val notificationManager: NotificationManagerCompat
) : ViewModel() {

    /**
     * Starts as false and only holds the real setting after the first ON_RESUME.
     */
    protected val areNotificationsEnabled: ObservableValue<Boolean> = ObservableValue(false)

    private val lifecycleObserver: LifecycleObserver = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            val notificationsEnabled = notificationManager.areNotificationsEnabled()
            val notificationStateChanged =
                    areNotificationsEnabled.value != notificationsEnabled
            // Written only when the setting actually flipped, so observers don't see a write for
            // an unchanged value.
            if (notificationStateChanged) {
                areNotificationsEnabled.value = notificationsEnabled
            }
        }
    }

    init {
        // Registered once per instance. The matching removal is in onCleared.
        ObserverHub.getInstance().addObserver(lifecycleObserver)
    }

    /**
     * Removes lifecycle observer after the view model instance gets destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        // The anonymous observer holds a reference to this view model, so the hub would keep it
        // reachable after clearing if it were not removed.
        ObserverHub.getInstance().removeObserver(lifecycleObserver)
    }
}
