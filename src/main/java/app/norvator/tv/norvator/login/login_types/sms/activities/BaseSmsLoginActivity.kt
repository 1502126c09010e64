/*
 * Shared state of the phone-number login screens. The open hooks do nothing until a screen
 * overrides them; SmsLoginCodePresenter calls them with the number entered or the encrypted
 * number.
 */
package app.norvator.tv.norvator.login.login_types.sms.activities

import android.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.login.presenter.sms.SmsLoginCodePresenter
import kotlinx.coroutines.CoroutineScope

/**
 * The phone-number login screens: the number entered, the code sent to it and the presenter that
 * talks to the server.
 */
abstract class BaseSmsLoginActivity : BaseActivity() {

    /**
     * Must be assigned before use; the lateinit property throws otherwise.
     */
    lateinit var presenter: SmsLoginCodePresenter
    var errorAlertDialog: AlertDialog? = null
    /**
     * A null value is offered as an empty string by SmsLoginCodePresenter.start.
     */
    var rawMsisdn: String? = null
    var phoneNumber: String = ""
    var extraPhoneNumber: String = ""
    var hintShown: Boolean = false

    /** Where the presenter runs its requests: ends with the screen. */
    fun loginFlow(): CoroutineScope = lifecycleScope

    open fun onMsisdnEncrypted(encryptedMsisdn: String) {}

    open fun openCodeScreen(encryptedMsisdn: String) {}

    open fun handleMsisdnInput(rawMsisdn: String) {}
}
