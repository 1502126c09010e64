/*
 * Asks the user for a set-top-box PIN and hands it back to the caller as an activity result,
 * without checking it. It reuses the parental-control PIN layout, hides the progress bar, and
 * shows a mismatch message when launched with EXTRA_INCORRECT_PIN set, so a caller can reopen it
 * after a failed check. The continue button, the keyboard done action and the Runnable given to
 * the view model all return the typed text under PIN_RESULT_EXTRA with RESULT_OK. Cancel returns
 * RESULT_CANCELED with no data.
 */
package app.norvator.tv.norvator.stb

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.parentalcontrol.ParentalPinViewModel
import app.norvator.tv.norvator.tools.ui.KeyboardUtils
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import com.google.android.material.button.MaterialButton
import nl.wellaria.tnd.R

class StbPinActivity : BaseActivity(), TrackedScreen {
    private var dataProvider: DataProvider = ExApplication.dataProvider

    /**
     * The view model gets every text change from the PIN field and can finish the screen through
     * this Runnable.
     */
    private val viewModel = ParentalPinViewModel(2, Runnable {
        returnPin()
    }, dataProvider)
    override fun getPageName(): String = "parentalpin_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.parental_control_pin_activity)
        // No request runs on this screen, so the shared layout's progress bar is hidden from the
        // start.
        findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar).visibility = View.GONE
        findViewById<TextView>(ViewIds.header).setText(R.string.stb_pin_check)
        showIncorrectPinMessage()
        setupInputListeners()
        findViewById<EditText>(ViewIds.pin).also { showKeyboard(it) }
        findViewById<MaterialButton>(ViewIds.continueBtn).setOnClickListener { returnPin() }
        findViewById<MaterialButton>(ViewIds.cancelBtn).setOnClickListener { cancelPin() }
    }

    private fun setupInputListeners() {
        val editor = findViewById<EditText>(ViewIds.pin)
        // Returns true and consumes the event, except when a key event arrives with another action
        // id while the too-many-attempts state is not shown; in that case it returns false so the
        // system handles it. Only the ACTION_DOWN half of a done or enter key submits, so one
        // press submits once.
        editor.setOnEditorActionListener { _, actionId, event ->
            if (event != null && viewModel.tooManyAttemptsVisible().value != true) {
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL)) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        returnPin()
                    }
                } else {
                    return@setOnEditorActionListener false
                }
            }
            true
        }
        editor.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                viewModel.onPinTextChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    /**
     * Also hides the progress bar, so an error never appears together with the loading indicator.
     */
    private fun showError(message: String) {
        findViewById<TextView>(ViewIds.error).text = message
        findViewById<TextView>(ViewIds.error).visibility = View.VISIBLE
        findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar).visibility = View.GONE
    }

    private fun showIncorrectPinMessage() {
        intent?.extras?.let {
            if (it.getBoolean(EXTRA_INCORRECT_PIN)) {
                val message = getString(R.string.entered_pin_doesn_t_match_n_enter_pin_again)
                showError(message)
            }
        }
    }

    private fun cancelPin() {
        val pin: EditText = findViewById(ViewIds.pin)
        KeyboardUtils.hideKeyboard(pin)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * The text may be empty, and the caller then receives an empty string.
     */
    private fun returnPin() {
        val pin: EditText = findViewById(ViewIds.pin)
        val enteredPin = pin.text.toString()
        // The PIN was read into enteredPin first. Clearing the field before reading would return an
        // empty string.
        findViewById<EditText>(ViewIds.pin).also {
            it.setText(Editable.Factory.getInstance().newEditable(""))
        }
        val intent = Intent().apply {
            putExtra(PIN_RESULT_EXTRA, enteredPin)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun showKeyboard(input: EditText) {
        input.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }

    companion object {
        /**
         * Callers set this boolean extra to true to show the mismatch message when the screen
         * opens.
         */
        const val EXTRA_INCORRECT_PIN = "incorrect pin"
        const val PIN_RESULT_EXTRA = "pin_result_extra"
    }
}
