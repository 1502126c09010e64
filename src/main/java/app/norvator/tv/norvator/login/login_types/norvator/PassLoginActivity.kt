/*
 * Drives a username and password login screen whose create-account and forgotten-password buttons
 * appear only when the app settings give a non-empty URL for them. Clicking either button opens
 * that URL in WebPageActivity. The login button reads both fields and passes them to
 * controller.login, and an Enter key-down in the password field clicks that same button. Edits in
 * either field clear the error that showLoginError places on the password layout.
 */
package app.norvator.tv.norvator.login.login_types.norvator

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.common.addListener
import app.norvator.tv.norvator.tools.ui.KeyboardUtils
import app.norvator.tv.norvator.webpage.WebPageActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import nl.wellaria.tnd.R

class PassLoginActivity : LoginBaseActivity() {

  override fun setupViews() {
    val appConfig = ExApplication.accessor.settings
    // An empty URL leaves the button with the visibility its layout gives it; the URL is read
    // again from settings when the button is clicked.
    if (appConfig.getCreateAccountUrl().isNotEmpty()) {
      with(findViewById<MaterialButton>(ViewIds.create_account_button)) {
        visibility = View.VISIBLE
        setOnClickListener { openWebPage(appConfig.getCreateAccountUrl()) }
      }
    }
    if (appConfig.getForgottenPasswordUrl().isNotEmpty()) {
      with(findViewById<MaterialButton>(ViewIds.forgotten_password_button)) {
        visibility = View.VISIBLE
        setOnClickListener { openWebPage(appConfig.getForgottenPasswordUrl()) }
      }
    }

    val editText = findViewById<EditText>(ViewIds.login_edit_text)
    configureInput(editText)

    editText.requestFocus()
    KeyboardUtils.showKeyboard(editText)

    editText.addListener { clearPasswordError() }

    with(findViewById<EditText>(ViewIds.password_edit_text)) {
      addListener { clearPasswordError() }
      setImeActionLabel(getString(R.string.ok), KeyEvent.KEYCODE_ENTER)
      // Enter key-down goes through callOnClick, so keyboard submission runs the same handler as
      // the login button; other events return false and are not consumed.
      setOnEditorActionListener { _, actionId, event ->
        if (event?.let { (it.keyCode == KeyEvent.KEYCODE_ENTER && it.action == KeyEvent.ACTION_DOWN) } == true) {
          this@PassLoginActivity.findViewById<MaterialButton>(ViewIds.login_button).callOnClick()
          true
        } else {
          false
        }
      }
    }

    findViewById<MaterialButton>(ViewIds.login_button).setOnClickListener {
      controller.login(findViewById<EditText>(ViewIds.login_edit_text).text.toString(), findViewById<EditText>(ViewIds.password_edit_text).text.toString())
    }
  }

  private fun clearPasswordError() {
    with(findViewById<TextInputLayout>(ViewIds.password_input_layout)) {
      error = null
      isErrorEnabled = false
    }
  }

  /**
   * Starts WebPageActivity with the URL in the "webPageUrl" intent extra.
   */
  private fun openWebPage(url: String) {
    val intent = Intent(this, WebPageActivity::class.java)
    intent.putExtra("webPageUrl", url)
    startActivity(intent)
  }

  override fun showLoginError() {
    with(findViewById<TextInputLayout>(ViewIds.password_input_layout)) {
      error = getString(R.string.wrong_login_or_password)
      isErrorEnabled = true
    }
  }

  override fun getLayoutId(): Int = R.layout.pass_login_activity

  override fun getTitleResId(): Int = R.string.login_method_user_pass

  override fun getPageName(): String = "passlogin_page"

  /**
   * Calls setupViews after super.onCreate, so every view it looks up must exist by then.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setupViews()
  }


}
