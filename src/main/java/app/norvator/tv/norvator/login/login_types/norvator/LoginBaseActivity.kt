/*
 * Base for the password and TV box code login screens. Subclasses supply the title, their views
 * and the refusal message, and log in through the shared controller.
 */
package app.norvator.tv.norvator.login.login_types.norvator

import android.os.Bundle
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.login.LoginController
import app.norvator.tv.norvator.login.actions.LoginActivityActions

/**
 * A login screen of the TV API's own accounts (user name and password, TV box code): it shows
 * its layout under a titled toolbar and sends the entered login through [controller].
 */
abstract class LoginBaseActivity : BaseActivity() {

    /**
     * Lazy because the actions need the activity and the lifecycleScope, which cancels a pending
     * login when the screen is destroyed. A refused login calls showLoginError.
     */
    protected val controller: LoginController by lazy {
        LoginController(ExApplication.dataProvider, LoginActivityActions(this), lifecycleScope) { showLoginError() }
    }

    abstract fun setupViews()

    abstract fun showLoginError()

    @StringRes
    abstract fun getTitleResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is set before setupViews, so subclasses can find their views there.
        setupContent(getTitleResId(), layoutInflater.inflate(getLayoutId(), null, false))
        setupViews()
    }

    /**
     * One line of input, sent with the keyboard's done key.
     */
    protected fun configureInput(editText: EditText) {
        editText.setSingleLine(true)
    }
}
