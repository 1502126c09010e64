/*
 * Collects a PIN in a text field, passes it to PickMixPinPresenter for checking, and closes with
 * RESULT_OK once onPinVerified runs or RESULT_CANCELED when the user cancels. Every submission
 * clears the field and shows the progress bar. showError and showPinMismatch hide the bar again
 * and display their message. Typed text is also forwarded to ParentalPinViewModel, which receives
 * submitPin as a callback and whose attempt state gates the keyboard action.
 */
package app.norvator.tv.norvator.pick_mix

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.parentalcontrol.ParentalPinViewModel
import app.norvator.tv.norvator.tools.ui.KeyboardUtils

import kotlinx.android.synthetic.main.pick_mix_pin_activity.*

import nl.wellaria.tnd.R

class PickMixPinActivity : BaseActivity(), PickMixPinView {

    /**
     * Taken from ExApplication when the activity is constructed, and shared by the view model and
     * the presenter.
     */
    private var dataProvider: DataProvider = ExApplication.dataProvider

    /**
     * Built at construction, before onCreate, so the view model holds a reference to submitPin and
     * can start a submission itself.
     */
    private val viewModel: ParentalPinViewModel = ParentalPinViewModel(2, { submitPin() }, dataProvider)
    private val presenter: PickMixPinPresenter = PickMixPinPresenterImpl()

    override fun getLayoutId(): Int = R.layout.pick_mix_pin_activity

    /**
     * The button listeners are bound only here, so Continue and Cancel do nothing until this
     * callback has run; the heading shows the current time.
     */
    override fun showPinHead() {
        message2.text = getString(R.string.pick_mix_pin_head_2, KeyboardUtils.formatTime(System.currentTimeMillis(), true))
        continueBtn.setOnClickListener { submitPin() }
        cancelBtn.setOnClickListener { cancelPin() }
    }

    override fun showPinMismatch() {
        val str = getString(R.string.entered_pin_doesn_t_match_n_enter_pin_again)
        showErrorMessage(str)
    }

    override fun getPageName(): String = "pick_mix_pin_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(getLayoutId())
        setToolbarTitle(R.string.pick_and_mix)
        // attachView runs before loadExtras, so the presenter already holds this view and the
        // provider when it reads the extras.
        presenter.attachView(this, dataProvider)
        presenter.loadExtras(intent.extras)
        bindInputListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun cancelPin() {
        hidePinKeyboard()
        // Closing through Cancel reports RESULT_CANCELED, while the toolbar home button only
        // finishes without setting a result.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun hidePinKeyboard() {
        KeyboardUtils.hideKeyboard(pin)
    }

    override fun onPinVerified() {
        progress_bar.visibility = View.GONE
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showError(message: String) {
        showErrorMessage(message)
    }

    private fun showErrorMessage(message: String) {
        error.text = message
        error.visibility = View.VISIBLE
        progress_bar.visibility = View.GONE
    }

    private fun bindInputListeners() {
        // While the view model reports too many attempts, the listener returns false, so the
        // keyboard action is neither consumed nor submitted.
        pin.setOnEditorActionListener { _, actionId, event ->
            if (!viewModel.tooManyAttemptsVisible().value!!) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    // Both the down and up events are consumed, but only ACTION_DOWN submits, so
                    // one key press sends the PIN once; the soft keyboard's action has no event.
                    if (event == null || event.action == KeyEvent.ACTION_DOWN) submitPin()
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }

        pin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Every edit is forwarded, including the clearing in submitPin, which delivers an
            // empty string.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) =
                    viewModel.onPinTextChanged(s.toString())

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun submitPin() {
        val text = pin.text.toString()
        // The field is emptied before verification starts, so a failed PIN must be typed again in
        // full.
        pin.setText(Editable.Factory.getInstance().newEditable(""))
        progress_bar.visibility = View.VISIBLE
        presenter.verifyPin(text)
    }
}
