/*
 * Holds a PIN entry screen's state as LiveData and plain fields, and talks to the TV API through
 * the data provider. Typed text arrives through onPinTextChanged, which fires the completion
 * callback at the full length. fetchPin and savePin run their server calls on a main-thread
 * coroutine scope, so their callbacks run on the main thread and may touch views directly.
 */
package app.norvator.tv.norvator.parentalcontrol

import androidx.lifecycle.MutableLiveData
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import io.reactivex.functions.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * A PIN entry: which step it is at ([state]: 0 new PIN, 1 current PIN before a change, 2 verify,
 * 3 repeat), the digits typed, whether too many wrong tries locked it, and the account's PIN on
 * the TV API server. [onComplete] runs once [PIN_LENGTH] digits are typed.
 */
class ParentalPinViewModel(initialState: Int, private val onComplete: Runnable, private val dataProvider: DataProvider) {

    private val state = MutableLiveData(initialState)
    private val tooManyAttempts = MutableLiveData(false)
    private var enteredPin = ""
    /**
     * The SupervisorJob keeps one failed fetch or save from cancelling the scope's other
     * coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun state(): MutableLiveData<Int> = state

    fun tooManyAttemptsVisible(): MutableLiveData<Boolean> = tooManyAttempts

    fun enteredPin(): String = enteredPin

    fun setEnteredPin(pin: String) {
        enteredPin = pin
    }

    fun onPinTextChanged(text: String) {
        enteredPin = text
        // Fires only at exactly PIN_LENGTH: with 4, typing "1234" runs it, while "123" or a pasted
        // "12345" does not.
        if (text.length == PIN_LENGTH) onComplete.run()
    }

    /** Hands the account's PIN to [onPin], then runs [onDone] whether it came or not. */
    fun fetchPin(onPin: Consumer<String>, onDone: () -> Unit) {
        scope.launch {
            val result = dataProvider.tvApi().getParentalPin()
            // onDone runs before onPin gets the value, and it also runs when the result is not a
            // SuccessResult.
            onDone()
            if (result is SuccessResult) onPin.accept(result.data)
        }
    }

    /** Stores [pin] as the account's PIN; the PIN stays unlocked for this session. */
    fun savePin(pin: String, oldPin: String?, onDone: () -> Unit) {
        scope.launch {
            // The session unlock happens only on a SuccessResult, but onDone runs after the call
            // returns whatever its result.
            if (dataProvider.tvApi().setParentalPin(pin, oldPin) is SuccessResult) dataProvider.parentalControlDataAccess().unlock()
            onDone()
        }
    }

    /** "0:45" for 45 seconds. */
    fun formatTime(seconds: Int): String = "%d:%02d".format(seconds / 60, seconds % 60)

    companion object {
        const val PIN_LENGTH = 4
    }
}
