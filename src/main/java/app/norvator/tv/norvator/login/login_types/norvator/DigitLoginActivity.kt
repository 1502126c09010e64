/*
 * Collects a four-digit pairing code and hands it to the inherited controller once exactly four
 * characters are present. Submission is attempted on each text change and on an Enter key-down.
 * Any edit clears the error that showLoginError sets on the code input layout.
 */
package app.norvator.tv.norvator.login.login_types.norvator

import android.view.KeyEvent
import android.widget.EditText
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.common.addListener
import app.norvator.tv.norvator.tools.ui.KeyboardUtils
import com.google.android.material.textfield.TextInputLayout
import nl.wellaria.tnd.R

class DigitLoginActivity : LoginBaseActivity() {

  companion object {
    private const val MAX_CODE_LENGTH = 4
  }

  /**
   * Sends the code and returns true only when the field holds exactly MAX_CODE_LENGTH characters;
   * for example "123" or "12345" returns false and nothing is sent.
   */
  private fun trySubmit(): Boolean {
    val editText = findViewById<EditText>(ViewIds.pairing_code_edit_text)
    val text = editText.text.toString()
    if (text.length == MAX_CODE_LENGTH) {
      controller.submitPairCode(text)
      return true
    }
    return false
  }

  override fun setupViews() {
    val editText = findViewById<EditText>(ViewIds.pairing_code_edit_text)
    configureInput(editText)

    editText.requestFocus()
    KeyboardUtils.showKeyboard(editText)
    // The addListener callback clears the shown error first and then attempts submission, so a
    // complete code is sent without pressing Enter.
    editText.addListener {
      with(findViewById<TextInputLayout>(ViewIds.input_layout_code)) {
        error = null
        isErrorEnabled = false
      }
      trySubmit()
    }
    editText.setImeActionLabel(getString(R.string.ok), KeyEvent.KEYCODE_ENTER)
    // An event is consumed only for an Enter key-down with a complete code; a null event yields
    // false.
    editText.setOnEditorActionListener { v, actionId, event ->
      event?.let { it.keyCode == KeyEvent.KEYCODE_ENTER && it.action == KeyEvent.ACTION_DOWN && trySubmit() } ?: false
    }

  }

  override fun showLoginError() {
    with(findViewById<TextInputLayout>(ViewIds.input_layout_code)) {
      error = getString(R.string.incorrect_pair_code)
      isErrorEnabled = true
    }
  }

  override fun getLayoutId(): Int = R.layout.digit_login_activity

  override fun getTitleResId(): Int = R.string.login_method_stb_code

  override fun getPageName(): String = "digitlogin_page"
}
