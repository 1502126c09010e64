/*
 * Collects a phone number for SMS login, passes it to a presenter, and opens the code-entry screen
 * with the encrypted number the presenter returns. onCreate builds a Google credentials client,
 * inflates the layout and restores saved input. It then builds the actions object, creates and
 * starts the presenter with it, and wires the listeners last. A number that is already nine digits
 * hides the input field; otherwise the phone-number hint picker is offered at most once.
 * Successful or device-limit results from the code screen or the alternate login screen are passed
 * back to this screen's caller.
 */
package app.norvator.tv.norvator.login.login_types.sms.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.common.DialogsFactory
import app.norvator.tv.norvator.login.actions.LoginActions
import app.norvator.tv.norvator.login.actions.LoginActivityActions
import app.norvator.tv.norvator.login.presenter.sms.SmsLoginCodePresenter
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity
import app.norvator.tv.norvator.tvapi.view.PrefixEditText
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import nl.wellaria.tnd.R

class SmsLoginMsisdnActivity : BaseSmsLoginActivity() {

    private lateinit var activityActions: LoginActivityActions
    private val engagement = ExApplication.dataProvider.analytics()
    /**
     * Used with matches, so the whole string must be exactly nine digits: "612345678" passes,
     * while "+31612345678" or "61234567" do not.
     */
    private val msisdnRegex = "\\d{$PHONE_NUMBER_LENGTH}".toRegex()
    private lateinit var gApiClient: GoogleApiClient
    /**
     * Recomputed on every updateSendButton call and mirrors the button's enabled state.
     */
    private var isSendCodeEnabled = false
    private var isMsisdnAvailable = false

    private fun setupActions() {
        // Overrides the error and loading hooks that the presenter receives in onCreate, so they
        // must exist before the presenter is built.
        activityActions = object : LoginActivityActions(this) {
            override fun showError() {
                engagement.markErrorShown()
                // Kept in the inherited errorAlertDialog field, which is why it is force-unwrapped
                // just below after being assigned here.
                errorAlertDialog = with(AlertDialog.Builder(this@SmsLoginMsisdnActivity)) {
                    setTitle(getString(R.string.sms_login_error_title))
                    setMessage(getString(R.string.sms_login_phone_not_ok))
                    setPositiveButton(R.string.ok, DismissDialogListener.instance())
                    setCancelable(true)
                    create()
                }

                DialogsFactory.showDialogOnMainThread(this@SmsLoginMsisdnActivity, errorAlertDialog!!)
            }

            // The progress bar and the content layout are toggled in opposite directions, so
            // exactly one of them is visible.
            override fun showLoading(show: Boolean) {
                findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar)
                        .apply {
                            visibility = if (show) View.VISIBLE else View.GONE
                        }
                findViewById<ConstraintLayout>(ViewIds.content)
                        .visibility = if (show) View.GONE else View.VISIBLE
            }
        }
    }

    private fun updateSendButton() {
        val phoneNumber = findViewById<PrefixEditText>(ViewIds.phone_number_edit_text).text?.toString() ?: ""

        // The button enables only at exactly nine characters: with eight typed it stays disabled
        // and drawn at half alpha, and at nine it becomes fully opaque and clickable.
        isSendCodeEnabled = isMsisdnAvailable || phoneNumber.length == PHONE_NUMBER_LENGTH

        findViewById<MaterialButton>(ViewIds.send_code_button).apply {
            isEnabled = isSendCodeEnabled
            alpha = if(isSendCodeEnabled) 1.0f else 0.5f
        }
    }

    private fun setupListeners() {
        updateSendButton()

        findViewById<PrefixEditText>(ViewIds.phone_number_edit_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Copies the text into extraPhoneNumber on each edit, so openCodeScreen and
                // restoreState work with the latest typed value.
                extraPhoneNumber = editable.toString()
                updateSendButton()
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // Runs after the watcher is attached, so this setText fires afterTextChanged, which writes
        // the same value back and refreshes the button.
        findViewById<PrefixEditText>(ViewIds.phone_number_edit_text).setText(extraPhoneNumber)
        findViewById<MaterialButton>(ViewIds.send_code_button).setOnClickListener {
            submitMsisdn(findViewById<PrefixEditText>(ViewIds.phone_number_edit_text).text.toString())
        }
        findViewById<TextView>(ViewIds.alternate_login).setOnClickListener { _ ->
            engagement.markAlternateLoginClicked()
            val intent = Intent(this, SSOLoginActivity::class.java)
            this.startActivityForResult(intent, LOGIN_ACTIVITY_REQUEST_CODE)
        }
    }

    private fun submitMsisdn(msisdn: String?) {
        // An empty or null field reaches the presenter as null; any non-empty text, even a short
        // one, is reported as valid here.
        val isValid = !TextUtils.isEmpty(msisdn)
        engagement.setMsisdnValid(isValid)
        val phoneNumber = if (isValid) msisdn else null
        presenter.submitPhoneNumber(phoneNumber)
    }

    /**
     * The plain phone number is added as an extra only when one was entered; the encrypted number
     * is always passed.
     */
    override fun openCodeScreen(encryptedMsisdn: String) {
        val intent = Intent(this, SmsLoginCodeActivity::class.java)
        intent.putExtra(SmsLoginCodeActivity.SMS_CODE_BKP_ENCRYPTED_MSISDN, encryptedMsisdn)
        if (!TextUtils.isEmpty(extraPhoneNumber)) {
            intent.putExtra(SmsLoginCodeActivity.SMS_CODE_BKP_PHONE_NUMBER, extraPhoneNumber)
        }
        engagement.trackPage("smslogincode_page")
        startActivityForResult(intent, LOGIN_ACTIVITY_REQUEST_CODE)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A successful login from either child screen is passed back to this screen's caller,
        // ending the flow here.
        // A login that must first remove a device goes back the same way.
        if ((resultCode == Activity.RESULT_OK || resultCode == LoginActions.RESULT_DEVICE_LIMIT) && requestCode == LOGIN_ACTIVITY_REQUEST_CODE) {
            setResult(resultCode, data)
            finish()
        }

        if (requestCode == RESOLVE_HINT && resultCode == Activity.RESULT_OK) {
            // Only reached for the hint picker's request code and a RESULT_OK, which is when the
            // credential extra is read.
            val credential = data!!.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")
            if (credential != null) {
                // With matches the whole id must be "+" followed by 1 to 11 digits, e.g.
                // "+31612345678" passes and then becomes "612345678" after substring(3).
                if (credential.id != null && credential.id.matches(Regex("^[+][0-9]{1,11}"))
                ) {
                    // Drop the leading "+" and the two-digit country code
                    val phoneNumber = credential.id.substring(3, credential.id.length)
                    findViewById<PrefixEditText>(ViewIds.phone_number_edit_text).setText(phoneNumber)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        gApiClient = GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .build()

        setupContent(R.string.sign_in, layoutInflater.inflate(R.layout.sms_login_msisdn_activity_layout, null, false))
        restoreState(savedInstanceState)
        setupActions()
        // Created after setupActions because it takes activityActions, and after restoreState so
        // it starts with any saved number.
        presenter = SmsLoginCodePresenter(ExApplication.dataProvider, loginFlow(), this, activityActions)
        presenter.start()
        setupListeners()

    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released whenever the activity is destroyed, including on rotation, and
        // a new one is created in the next onCreate.
        presenter.onDestroy()
    }

    override fun handleMsisdnInput(rawMsisdn: String) {
        when {
            // A full nine-digit number is stored and the input field is hidden; the button is not
            // refreshed in this branch.
            msisdnRegex matches rawMsisdn -> {
                extraPhoneNumber = rawMsisdn
                findViewById<TextInputLayout>(ViewIds.textInputLayout).visibility = View.GONE
            }
            else -> {
                findViewById<PrefixEditText>(ViewIds.phone_number_edit_text).setPrefix(getString(R.string.phone_number_format))
                // Offer the phone number picker once
                if (!hintShown) {
                    val hintRequest = HintRequest.Builder()
                            .setPhoneNumberIdentifierSupported(true)
                            .setHintPickerConfig(CredentialPickerConfig.Builder()
                                    .setShowCancelButton(true)
                                    .build())
                            .build()
                    val intent = Auth.CredentialsApi.getHintPickerIntent(gApiClient, hintRequest)
                    // Marked as shown before launching so a repeat call does not open a second
                    // picker; it is reset if the launch fails so a later call can try again.
                    hintShown = true
                    try {
                        // The RESOLVE_HINT request code routes the picker's result to the hint
                        // branch of onActivityResult.
                        startIntentSenderForResult(intent.intentSender,
                                RESOLVE_HINT, null, 0, 0, 0)
                    } catch (e: IntentSender.SendIntentException) {
                        hintShown = false
                    }
                }
                updateSendButton()
            }
        }
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        // An empty bundle is treated like a fresh start, leaving extraPhoneNumber and hintShown
        // untouched.
        if (savedInstanceState == null || savedInstanceState.isEmpty) {
            return
        }

        // Falls back to an empty string when the key is absent, and the hint flag defaults to
        // false.
        extraPhoneNumber = savedInstanceState.getString("SmsLoginMsisdnActivity.extraPhoneNumber", "")
        hintShown = savedInstanceState.getBoolean("SmsLoginMsisdnActivity.extraHintShowed")
    }

    override fun getScreenName(): String {
        return "smsloginmsisdn_page"
    }

    private companion object {
        /**
         * Shared by the code screen and the alternate login screen so both results are handled by
         * the same forwarding branch.
         */
        const val LOGIN_ACTIVITY_REQUEST_CODE = 3

        /**
         * Must differ from LOGIN_ACTIVITY_REQUEST_CODE so a picker result is never mistaken for a
         * finished login.
         */
        const val RESOLVE_HINT = 11
        const val PHONE_NUMBER_LENGTH = 9
    }
}
