/*
 * submitPhoneNumber asks for a code and opens the code screen with the encrypted number the server
 * returns. resendCode asks again and hands the new encrypted number to the current screen.
 * authenticate then logs in with that encrypted number and the code. Every request runs in the
 * given scope and is kept in jobs, so that onDestroy can cancel it.
 */
package app.norvator.tv.norvator.login.presenter.sms

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.login.actions.LoginActivityActions
import app.norvator.tv.norvator.login.login_types.sms.activities.BaseSmsLoginActivity
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.login.onLoginOutcome
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The phone-number login: the server sends a code to the number and answers it encrypted; the
 * code and that encrypted number then log in.
 */
class SmsLoginCodePresenter(
    private val dataProvider: DataProvider,
    private val scope: CoroutineScope,
    private val view: BaseSmsLoginActivity,
    private val actions: LoginActivityActions
) {
    /**
     * Grows with each request and is emptied only by onDestroy.
     */
    private val jobs = mutableListOf<Job>()

    /** Offers the number the device knows, if any. */
    fun start() = view.handleMsisdnInput(view.rawMsisdn.orEmpty())

    fun submitPhoneNumber(phoneNumber: String?) {
        // A blank number shows an error here, while resendCode ignores a blank number silently.
        if (phoneNumber.isNullOrBlank()) {
            actions.showError()
            return
        }
        requestCode(phoneNumber) { view.openCodeScreen(it) }
    }

    fun resendCode(phoneNumber: String?) {
        if (phoneNumber.isNullOrBlank()) return
        requestCode(phoneNumber) { view.onMsisdnEncrypted(it) }
    }

    fun authenticate(encryptedMsisdn: String?, code: String) {
        // Without an encrypted number no login can be tried; the code itself is not checked here.
        if (encryptedMsisdn == null) {
            actions.showError()
            return
        }
        actions.setLoading(true)
        jobs += scope.launch {
            val result = dataProvider.tvApi().authenticateSms(encryptedMsisdn, code, dataProvider.preferences().deviceId())
            actions.setLoading(false)
            val outcome = (result as? SuccessResult)?.data
            if (outcome != null) actions.onLoginOutcome(outcome, dataProvider) else actions.showError()
        }
    }

    fun onDestroy() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }

    private fun requestCode(phoneNumber: String, then: (String) -> Unit) {
        actions.setLoading(true)
        jobs += scope.launch {
            val result = dataProvider.tvApi().requestSmsCode(phoneNumber)
            actions.setLoading(false)
            // The success value is the encrypted number, passed on to the caller's continuation.
            if (result is SuccessResult) then(result.data) else actions.showError()
        }
    }
}
