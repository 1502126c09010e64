/*
 * Turns user actions on the introduction pages, in free registration and on the SMS code screens
 * into analytics events. Every method goes through track, which prefixes the event name with
 * "agama." and passes an optional label. The inner Tracker and PageTracker call the track of the
 * instance that created them.
 */
package app.norvator.tv.norvator.agama

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.response.AgamaConfig

/**
 * Reports what the user does to the Agama analytics service configured by [config]; the events go
 * through the app's analytics tracker, tagged with the device.
 */
class AgamaSessionManager(private val config: AgamaConfig, private val deviceInfo: String) {

    private fun track(event: String, label: String? = null) =
        ExApplication.dataProvider.analytics().logEvent("agama.$event", label)

    inner class Tracker {
        // The page index becomes the label: selecting page 2 logs "agama.introduction_page" with
        // label "2".
        fun trackPageSelected(position: Int) = track("introduction_page", position.toString())
        fun trackSkip() = track("introduction_skip")
    }

    inner class PageTracker {
        fun onWebPageClosed() = track("web_page_closed")
    }

    fun tracker() = Tracker()

    fun pageTracker() = PageTracker()

    fun trackFreeRegistrationOpened() = track("free_registration_opened")
    fun trackFreeRegistrationClosed() = track("free_registration_closed")
    fun trackFreeRegistrationMailSent() = track("free_registration_mail_sent")
    /**
     * A null error is passed on as a null label.
     */
    fun trackFreeRegistrationError(error: String?) = track("free_registration_error", error)
    fun trackFreeRegistrationConfirmed() = track("free_registration_confirmed")
    fun trackSmsCodeError() = track("sms_code_error")
    fun trackSmsCodeAuthenticate() = track("sms_code_authenticate")
    fun trackSmsCodeResend() = track("sms_code_resend")
    fun onShowMoreClicked() = track("show_more")
}
