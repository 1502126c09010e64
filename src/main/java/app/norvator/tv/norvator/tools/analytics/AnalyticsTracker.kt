/*
 * Every tracking call funnels into logEvent, which appends a named event with an optional label
 * under a lock and writes it to logcat. The events getter returns a snapshot copy, so callers
 * never see the list change under them. trackUser also keeps the user id until reset.
 */
package app.norvator.tv.norvator.tools.analytics

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Records what the user does, for the app's analytics: each event is logged and kept, newest
 * last, until the next [reset].
 */
@Singleton
class AnalyticsTracker @Inject constructor() {

    enum class PageType(val typeName: String) {
        SELF_CARE_PAGE("selfcare")
    }

    data class Event(val name: String, val label: String? = null)

    private val recorded = mutableListOf<Event>()

    /** The events recorded since the last reset. */
    val events: List<Event> get() = synchronized(recorded) { recorded.toList() }

    var userId: String? = null
        private set

    @JvmOverloads
    fun logEvent(name: String, label: String? = null) {
        // The lock guards the list against calls from several threads; events and reset take the
        // same lock.
        synchronized(recorded) { recorded.add(Event(name, label)) }
        Log.d(TAG, "event $name ${label.orEmpty()}")
    }

    fun trackPage(pageName: String) = logEvent("page", pageName)

    fun trackClick(url: String?) = logEvent("click", url)

    /**
     * The Boolean answer becomes the label "true" or "false".
     */
    fun csatAnswered(positive: Boolean) = logEvent("csat", positive.toString())

    fun trackReminder(pageId: String?, added: Boolean) = logEvent(if (added) "reminder_added" else "reminder_removed", pageId)

    fun trackVodPlayback() = logEvent("vod_playback")

    fun markErrorShown() = logEvent("error_shown")

    fun markAlternateLoginClicked() = logEvent("alternate_login")

    fun setMsisdnValid(valid: Boolean) = logEvent("msisdn_valid", valid.toString())

    fun trackUser(userId: String?) {
        this.userId = userId
        logEvent("user", userId)
    }

    /**
     * reset logs nothing; it only forgets the user and the events.
     */
    fun reset() {
        userId = null
        synchronized(recorded) { recorded.clear() }
    }

    companion object {
        private const val TAG = "Analytics"
    }
}
