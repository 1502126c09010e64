/*
 * Runs a PIN screen that either unlocks parental control or sets a new parental PIN, driven by an
 * integer state held in ParentalPinViewModel. Typed text flows into the view model, and each
 * submit reads the entered PIN there and dispatches on the current state. Checks against the
 * stored PIN go through requestPinInput, which fetches that PIN via the view model and answers in
 * a callback. Wrong entries while unlocking or before a change are counted in preferences, and the
 * third starts a 60-second countdown that blocks input; its start time is saved so the lockout
 * survives stop and restart. The activity finishes with RESULT_OK after an unlock or a saved PIN,
 * and with RESULT_CANCELED otherwise.
 */
package app.norvator.tv.norvator.parentalcontrol

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import app.norvator.tv.norvator.tools.ui.KeyboardUtils
import com.google.android.material.button.MaterialButton
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import nl.wellaria.tnd.R

class ParentalPinActivity : BaseActivity(), TrackedScreen {
    /**
     * The running lockout countdown; null when none is active or after onStop has dropped it.
     */
    private var valueAnimator: ValueAnimator? = null
    /**
     * First entry of a new PIN, kept from state 0 so that state 3 can compare the repeat against
     * it.
     */
    private var firstPin: String? = null
    /**
     * The current PIN once it has been verified in state 1; it stays empty when the flow starts at
     * state 0. It is passed to savePin, and a new PIN equal to it is refused.
     */
    private var oldPin = ""
    /**
     * Use the main data provider.
     */
    private val dp: DataProvider = ExApplication.dataProvider

    /**
     * Restore timer when reactivated.
     */
    private fun checkLockoutTimer() {
        // Milliseconds since the lock time that was saved when the third wrong PIN was entered.
        val lastUsedTime = System.currentTimeMillis() - dp.preferences().pinLockTime()
        if (lastUsedTime < TimeUnit.SECONDS.toMillis(WRONG_PERIOD_IN_SEC.toLong())) {
            // Seconds are truncated, e.g. 15400 ms elapsed gives 15, so the countdown restarts at
            // 45 rather than 44.
            val elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(lastUsedTime).toInt()
            showWrongPin(WRONG_PERIOD_IN_SEC - elapsedSeconds)
        }
    }

    /**
     * Resets failed attempts, closes activity.
     */
    private fun resetFailedAttemptsAndFinish() {
        dp.preferences().resetWrongPinCount()
        finishWithSuccess()
    }

    /**
     * Cancels pin entry, closes activity.
     */
    private fun cancelAndFinish() {
        hidePinKeyboard()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Successfully finish with result ok.
     */
    private fun finishWithSuccess() {
        this.setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Hides keyboard.
     */
    private fun hidePinKeyboard() {
        KeyboardUtils.hideKeyboard(findViewById<EditText>(ViewIds.pin))
    }

    /**
     * Set listeners (Enter and tracking content)
     */
    private fun setupPinInputListeners() {
        // While the lockout is shown the action is not consumed, so it submits nothing.
        findViewById<EditText>(ViewIds.pin).setOnEditorActionListener { _, actionId, event ->
            if (!viewModel.tooManyAttemptsVisible().value!!)
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    // Both key down and key up are consumed, but only key down submits, so one
                    // press submits once; the soft keyboard's action has no event.
                    if (event == null || event.action == KeyEvent.ACTION_DOWN)
                        onPinSubmitted()
                    true
                } else {
                    false
                }
            else false
        }
        // Every edit is mirrored into the view model, which is where onPinSubmitted reads the
        // entered PIN from.
        findViewById<EditText>(ViewIds.pin)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                    viewModel.onPinTextChanged(text.toString())
                }
                override fun afterTextChanged(s: Editable) { }
            })
    }

    /**
     * Submitted the pin.
     */
    private fun onPinSubmitted() {
        // While locked out nothing submits, as the keyboard's action already does not
        if (viewModel.tooManyAttemptsVisible().value == true) return
        // 2 checks the stored PIN, 1 checks it before a change, 0 takes a new PIN and 3 confirms it
        when (viewModel.state().value) {
            3 -> confirmNewPin(viewModel.enteredPin())
            0 -> validateNewPin(viewModel.enteredPin())
            2 -> verifyExistingPin(viewModel.enteredPin())
            1 -> verifyAndStoreNewPin(viewModel.enteredPin())
        }
        // Clearing comes after the dispatch has already captured the entered PIN; resetting the
        // field also fires onTextChanged with an empty string.
        viewModel.setEnteredPin("")
        findViewById<EditText>(ViewIds.pin).text = Editable.Factory.getInstance().newEditable("")
    }

    /**
     * Handle wrong pin entered (layout)
     */
    private fun handleWrongPinAttempt() {
        showPinMismatchError()
        dp.preferences().increaseWrongPinCount()
        // The count is read after the increment, so the third wrong entry (count 3) starts the
        // 60-second lockout, and the saved time lets checkLockoutTimer resume it later.
        if (dp.preferences().wrongPinCount() >= WRONG_PIN_CHANCES) {
            showWrongPin(WRONG_PERIOD_IN_SEC)
            dp.preferences().savePinLockTime()
        }
    }

    private fun showNewPinSameAsOldError() {
        val text = getString(R.string.new_pin_must_be_different_n_than_the_old_one)
        showError(text)
    }

    private fun showPinMismatchError() {
        val text = getString(R.string.entered_pin_doesn_t_match_n_enter_pin_again)
        showError(text)
    }

    private fun verifyExistingPin(existingPin: String) {
        // The fetched stored PIN is compared with the entered one; a match unlocks parental
        // control, clears the wrong count and finishes with RESULT_OK.
        requestPinInput(Consumer { pin ->
            if (pin == existingPin) {
                dp.parentalControlDataAccess().unlock()
                resetFailedAttemptsAndFinish()
            } else {
                handleWrongPinAttempt()
            }
        })
    }

    private fun validateNewPin(firstPin: String) {
        // With no verified current PIN, oldPin is empty, so an empty entry lands here and gets the
        // same-as-old message rather than the length error.
        if (oldPin == firstPin) {
            showNewPinSameAsOldError()
            return
        }
        // Besides the old PIN, any entry under four characters is refused; no upper limit is
        // enforced here.
        if (firstPin.length < 4) {
            showPinMismatchError()
            return
        }
        findViewById<View>(ViewIds.error).visibility = View.GONE
        this.firstPin = firstPin
        // Moving to state 3 makes the state observer show the repeat prompt, and the next submit
        // goes to confirmNewPin.
        viewModel.state().postValue(3)
    }

    private fun confirmNewPin(secondPin: String) {
        // A mismatch keeps state 3 and firstPin, so only the repeat has to be typed again; a wrong
        // repeat does not count toward the lockout.
        if (firstPin != secondPin) {
            showPinMismatchError()
            return
        }
        dp.analytics().logEvent("pin_set")
        waitAndFinish(secondPin)
    }

    private fun waitAndFinish(newPin: String) {
        findViewById<View>(ViewIds.progress_bar).visibility = View.VISIBLE
        // The spinner stays until savePin calls back; only then is the wrong count cleared and
        // RESULT_OK returned.
        viewModel.savePin(newPin, oldPin) {
            findViewById<View>(ViewIds.progress_bar).visibility = View.GONE
            resetFailedAttemptsAndFinish()
        }
    }

    private fun verifyAndStoreNewPin(confirmedPin: String) {
        // The entered PIN must match the fetched stored one before a change is allowed; on a match
        // it becomes oldPin and the flow moves to state 0.
        requestPinInput(Consumer { pin ->
            if (pin == confirmedPin) {
                oldPin = pin
                findViewById<View>(ViewIds.error).visibility = View.GONE
                // The message is set at once, while the posted state reaches the observer later
                // and sets it again.
                setMessageForState(0)
                viewModel.state().postValue(0)
            } else {
                handleWrongPinAttempt()
            }
        })
    }

    private fun showError(text: String) {
        findViewById<TextView>(ViewIds.error).text = text
        findViewById<View>(ViewIds.error).visibility = View.VISIBLE
        // Any error also ends a pending spinner.
        findViewById<View>(ViewIds.progress_bar).visibility = View.GONE
    }

    private lateinit var viewModel: ParentalPinViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.parental_control_pin_activity)

        // Without an extra the screen defaults to state 2, the unlock check.
        val state = intent.extras?.getInt("state") ?: 2
        if (state == 2) {
            val parentalControl = dp.parentalControlDataAccess()
            // An already unlocked session returns RESULT_OK at once, before the view model or any
            // listener is set up.
            if (parentalControl.isUnlocked()) {
                finishWithSuccess()
                return
            }
        }

        // The Runnable lets the view model start a submit itself, through the same path as the
        // continue button.
        viewModel = ParentalPinViewModel(state,
            Runnable { onPinSubmitted() },
            dp
        )

        viewModel.state().observe(this, Observer<Int> { state -> setMessageForState(state) })
        viewModel.tooManyAttemptsVisible().observe(this, Observer<Boolean> { isWrong -> findViewById<View>(ViewIds.too_many).visibility = if (isWrong) View.VISIBLE else View.GONE })

        findViewById<MaterialButton>(ViewIds.continueBtn).setOnClickListener { onPinSubmitted() }
        findViewById<MaterialButton>(ViewIds.cancelBtn).setOnClickListener { cancelAndFinish() }
        findViewById<MaterialButton>(ViewIds.backBt).setOnClickListener { cancelAndFinish() }

        setupPinInputListeners()

        val pinEditText = findViewById<EditText>(ViewIds.pin)
        showKeyboard(pinEditText)

        // stop here when the stored pin may not be requested
        if (!dp.permissionManager().canRequestPin()) {
            return
        }

        // If no PIN is stored yet, the flow switches to state 0 so that the user sets one.
        requestPinInput(Consumer { pin ->
            if (!isPinNotEmpty(pin)) {
                viewModel.state().postValue(0)
            }
        })
        // Runs last, so a lockout still inside its 60 seconds is shown again on a fresh start.
        checkLockoutTimer()
    }

    override fun onStop() {
        super.onStop()
        // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
        // would clear the lockout and show the keyboard before the period is over.
        valueAnimator?.removeAllListeners()
        if (valueAnimator?.isRunning == true) valueAnimator?.cancel()
        valueAnimator = null
    }

    override fun onRestart() {
        super.onRestart()
        // The countdown dropped on stop is rebuilt from the saved lock time, or the lockout ends
        if (viewModel.tooManyAttemptsVisible().value == true) {
            viewModel.tooManyAttemptsVisible().value = false
            checkLockoutTimer()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Checked each time the window regains focus, so losing permission closes the screen with
        // RESULT_CANCELED.
        if (hasFocus && !dp.permissionManager().hasPermission()) {
            cancelAndFinish()
        }
    }

    override fun getPageName(): String {
        return "parentalpin_page"
    }

    private fun showWrongPin(seconds: Int) {
        // Counts down from seconds to 0 in time_counter, hiding the keyboard and raising the
        // lockout flag that blocks submits and shows the too_many view.
        Log.d(TAG, "showWrongPin => time: $seconds")
        hidePinKeyboard()
        viewModel.tooManyAttemptsVisible().postValue(true)
        valueAnimator = ValueAnimator.ofInt(seconds, 0)
        // A LinearInterpolator is used so that a 6th of the time (in ms) passes for a 6th of the animation.
        // This allows starting the animation with a set number of elapsed seconds.
        valueAnimator?.interpolator = LinearInterpolator()
        // The duration matches the count, e.g. 45 seconds gives a 45000 ms animation, one step per
        // second.
        valueAnimator?.duration = TimeUnit.SECONDS.toMillis(seconds.toLong())
        valueAnimator?.addUpdateListener { animator ->
            findViewById<TextView>(ViewIds.time_counter).text =
                viewModel.formatTime(animator.animatedValue as Int)
        }
        // When the countdown ends, so does the lockout: the PIN is taken again
        valueAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                viewModel.tooManyAttemptsVisible().value = false
                showKeyboard(findViewById(ViewIds.pin))
            }
        })
        valueAnimator?.start()
    }

    private fun isPinNotEmpty(pin: String?): Boolean {
        return pin != null && pin.length > 0
    }

    // states: 0 new pin, 1 current pin before changing, 2 confirm pin, 3 repeat new pin
    fun setMessageForState(state: Int) {
        when (state) {
            3 -> findViewById<TextView>(ViewIds.message).setText(R.string.repeat_parental_pin)
            0 -> findViewById<TextView>(ViewIds.message).setText(R.string.new_parental_pin)
            1 -> findViewById<TextView>(ViewIds.message).setText(R.string.enter_your_current_parental_n_pin_before_changing)
            2 -> findViewById<TextView>(ViewIds.message).setText(R.string.enter_parental_pin)
        }
    }

    private fun requestPinInput(pinCallback: Consumer<String>) {
        // Each request logs a pin_get event and shows the spinner until the view model's
        // completion callback hides it; the stored PIN arrives in pinCallback.
        dp.analytics().logEvent("pin_get")
        findViewById<View>(ViewIds.progress_bar).visibility = View.VISIBLE
        viewModel.fetchPin(pinCallback) {
            findViewById<View>(ViewIds.progress_bar).visibility = View.GONE
        }
    }

    private fun showKeyboard(editText: EditText?) {
        if (null != editText) {
            // Focus comes first, since the input method is shown for the focused view;
            // SHOW_IMPLICIT marks the request as not explicitly made by the user.
            editText.requestFocus()
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    companion object Launcher {
        private const val TAG = "ParentalPinActivity"
        private const val WRONG_PIN_CHANCES = 3
        private const val WRONG_PERIOD_IN_SEC = 60

        @JvmStatic
        fun createIntent(context: Context): Intent {
            // Every launch from here starts in state 2, verifying the stored PIN in order to
            // unlock.
            return Intent(context, ParentalPinActivity::class.java)
                .putExtra("state", 2)
        }

        @JvmStatic
		fun launchForResult(activity: Activity, requestCode: Int) {
            // The caller gets RESULT_OK after an unlock or a saved PIN, and RESULT_CANCELED on
            // cancel, back or lost permission.
            activity.startActivityForResult(createIntent(activity), requestCode)
        }
    }
}
