/*
 * Second step of SMS login: the user types the code received by SMS, and the screen submits it
 * together with the encrypted msisdn to the presenter. onCreate inflates the layout into the
 * inherited content area, reads the phone number, msisdn and code from the intent extras, builds
 * LoginActivityActions for progress and error display, creates the SmsLoginCodePresenter and wires
 * up the listeners. The authenticate button is enabled only for a code of exactly six characters,
 * and resend passes the phone number or null. When the presenter delivers a new encrypted msisdn
 * through onMsisdnEncrypted, the typed code is cleared.
 */
package app.norvator.tv.norvator.login.login_types.sms.activities

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.common.DialogsFactory
import app.norvator.tv.norvator.login.actions.LoginActivityActions
import app.norvator.tv.norvator.login.presenter.sms.SmsLoginCodePresenter
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import nl.wellaria.tnd.R

class SmsLoginCodeActivity : BaseSmsLoginActivity() {

    /**
     * Sent with the code on authenticate; it stays null until it is read from the extras or set by
     * onMsisdnEncrypted.
     */
    private var encryptedMsisdn: String? = null
    /**
     * Mirrors the edit text on every change and decides whether the authenticate button is
     * enabled.
     */
    var smsCode: String = ""
    private val engagement = ExApplication.accessor.agamaSessionManager
    private lateinit var activityActions: LoginActivityActions

    override fun getPageName(): String = "smslogincode_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = layoutInflater.inflate(R.layout.sms_login_code_activity_layout, null, false)
        setupContent(R.string.sms_code_authentication_label, layout)
        initViews()

        // Despite its name this reads the launching intent's extras, and it must run before
        // setupListeners, which reads smsCode and phoneNumber for the button state and the phone
        // label.
        restoreSavedState(intent.extras)
        // Must come before the presenter is built, because the presenter receives activityActions.
        initActivityActions()
        presenter = SmsLoginCodePresenter(
                ExApplication.dataProvider, loginFlow(), this, activityActions
        )
        setupListeners()
    }

    private fun initActivityActions() {
        activityActions = object : LoginActivityActions(this) {
            // The progress bar and the code container are shown alternately, so the input is
            // hidden while a request runs.
            override fun showProgress(inProgress: Boolean) {
                val progressBar = findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar)
                progressBar.visibility = if (inProgress) View.VISIBLE else View.GONE
                val smsCodeContainer = findViewById<ConstraintLayout>(ViewIds.sms_code_container)
                smsCodeContainer.visibility = if (inProgress) View.GONE else View.VISIBLE
                return
            }

            override fun showError() {
                engagement?.trackSmsCodeError()
                // Stored in the inherited errorAlertDialog field; its OK button uses the one
                // shared DismissDialogListener.
                errorAlertDialog = AlertDialog.Builder(this@SmsLoginCodeActivity, R.style.AlertDialogTheme)
                        .setTitle(this@SmsLoginCodeActivity.getString(R.string.sms_login_error_code_title))
                        .setMessage(this@SmsLoginCodeActivity.getString(R.string.sms_login_code_not_ok))
                        .setPositiveButton(R.string.ok, DismissDialogListener.instance())
                        .setCancelable(true)
                        .create()
                DialogsFactory.showDialogOnMainThread(this@SmsLoginCodeActivity, errorAlertDialog!!)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is torn down after the activity's own destroy handling.
        presenter.onDestroy()
    }

    private fun restoreSavedState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            return
        }
        encryptedMsisdn = savedInstanceState.getString(SMS_CODE_BKP_ENCRYPTED_MSISDN)
        rawMsisdn = savedInstanceState.getString(SMS_CODE_BKP_RAW_MSISDN)
        // orEmpty keeps phoneNumber non-null; a blank value is treated below as an unknown number.
        phoneNumber = savedInstanceState.getString(SMS_CODE_BKP_PHONE_NUMBER).orEmpty()
        smsCode = savedInstanceState.getString(SMS_CODE_BKP_CODE, "")
    }

    private fun setupListeners() {
        // Sets the initial button state from the restored code, so an extra of "123456" enables
        // the button at once.
        updateAuthenticateButton()

        val authenticateButton = findViewById<MaterialButton>(ViewIds.authenticate_button)
        authenticateButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Extra guard in addition to the disabled button: a blank code is logged and never
                // sent.
                if (smsCode.isBlank()) {
                    Log.d(TAG, "tried to Authenticate with empty code")
                    return
                }
                engagement?.trackSmsCodeAuthenticate()
                this@SmsLoginCodeActivity.presenter.authenticate(encryptedMsisdn, smsCode)
            }
        })

        val resend: TextView = findViewById(ViewIds.resend)
        resend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var phoneNumber: String? = this@SmsLoginCodeActivity.phoneNumber
                // A blank number is passed to the presenter as null instead of an empty string,
                // replacing the initial value assigned just above.
                phoneNumber = if (this@SmsLoginCodeActivity.phoneNumber.isBlank()) null else this@SmsLoginCodeActivity.phoneNumber

                engagement?.trackSmsCodeResend()
                presenter.resendCode(phoneNumber)
            }
        })

        var phoneNumber = this@SmsLoginCodeActivity.phoneNumber
        // With no known number, placeholder dots are shown, appended directly after the format
        // string.
        if (phoneNumber.isBlank()) {
            phoneNumber = getString(R.string.sms_phone_number_dots)
        }
        val phoneNumberTv: TextView = findViewById(ViewIds.phone_number)
        phoneNumberTv.text = getString(R.string.phone_number_format) + phoneNumber

        val editText: TextInputEditText = findViewById(ViewIds.sms_code_edit_text)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Also fires when onMsisdnEncrypted clears the field, which disables the button
                // again.
                smsCode = s.toString()
                updateAuthenticateButton()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // NOOP
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // NOOP
            }
        })
    }

    private fun updateAuthenticateButton() {
        // Needs both checks: "123456" enables the button, "12345" does not, and six spaces fail
        // isNotBlank even though their length is six. A disabled button is dimmed to half opacity.
        val enable: Boolean = smsCode.isNotBlank() && smsCode.length == SMS_CODE_LENGTH
        val view: MaterialButton = findViewById(ViewIds.authenticate_button)
        view.isEnabled = enable
        view.alpha = if (enable) 1.0f else 0.5f
    }

    /**
     * Clearing the text triggers the watcher, which sets smsCode to "" again and disables the
     * button.
     */
    override fun onMsisdnEncrypted(encryptedMsisdn: String) {
        this.encryptedMsisdn = encryptedMsisdn
        this.smsCode = ""
        findViewById<TextInputEditText>(ViewIds.sms_code_edit_text).text?.clear()
    }

    companion object {
        private const val TAG = "SmsLoginCodeActivity"
        /**
         * Intent extra keys read in restoreSavedState.
         */
        internal const val SMS_CODE_BKP_ENCRYPTED_MSISDN = "SmsLoginCodeActivity.encryptedmsisdn"
        internal const val SMS_CODE_BKP_PHONE_NUMBER = "SmsLoginMsisdnActivity.extraPhoneNumber"
        internal const val SMS_CODE_BKP_RAW_MSISDN = "SmsLoginMsisdnActivity.extraRawMsisdn"
        internal const val SMS_CODE_BKP_CODE = "SmsLoginCodeActivity.typedCode"

        private const val SMS_CODE_LENGTH = 6
    }
}
