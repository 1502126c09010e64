/*
 * Runs a credential login for the login screens. login and submitPairCode build credentials from
 * the device and the user's input, and send runs the API call in the given scope with loading
 * shown around it. loginCredentials and onLoginOutcome are shared with the SSO and SMS presenters,
 * so a successful login saves the session the same way everywhere.
 */
package app.norvator.tv.norvator.login

import android.os.Build
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.login.actions.LoginActions
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.tvapi.LoginCredentials
import app.norvator.tv.norvator.tvapi.TvApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sends a login to the TV API server and hands the outcome to the screen: logged in (the session
 * saved), the device limit reached, credentials refused ([onRefused]) or another error.
 */
class LoginController(
    private val dataProvider: DataProvider,
    private val actions: LoginActions,
    private val scope: CoroutineScope,
    private val onRefused: () -> Unit
) {
    fun login(user: String, password: String) = send(loginCredentials(dataProvider, user = user, password = password))

    fun submitPairCode(code: String) = send(loginCredentials(dataProvider, code = code))

    private fun send(credentials: LoginCredentials) {
        actions.setLoading(true)
        scope.launch {
            val result = dataProvider.tvApi().login(credentials)
            // Loading is hidden before the outcome is handled, since a handler may finish the
            // screen.
            actions.setLoading(false)
            // A NorvatorErrorResult is the server's refusal and goes to onRefused; any other
            // failure shows the generic error.
            when (result) {
                is SuccessResult -> actions.onLoginOutcome(result.data, dataProvider)
                is NorvatorErrorResult -> onRefused()
                else -> actions.showError()
            }
        }
    }
}

/** This device's credentials for a login, with what the user gave. */
fun loginCredentials(
    dataProvider: DataProvider,
    user: String? = null,
    password: String? = null,
    code: String? = null,
    ssoToken: String? = null
) = LoginCredentials(
    dataProvider.preferences().deviceId(), LoginPresenterImpl.DEVICE_TYPE, Build.MODEL ?: "unknown", user, password, code, ssoToken
)

/** Saves the session of a login that went through, or hands on the devices one of which must go. */
fun LoginActions.onLoginOutcome(outcome: TvApiClient.LoginOutcome, dataProvider: DataProvider) = when (outcome) {
    is TvApiClient.LoginOutcome.LoggedIn -> {
        // The session is saved before onLoggedIn, which on an activity sets RESULT_OK and finishes
        // it, so whoever receives that result finds the session active.
        dataProvider.sessionManager().saveLogin(outcome.result.token)
        onLoggedIn()
    }
    is TvApiClient.LoginOutcome.DeviceLimit -> onPairHashReceived(outcome.pairHash)
}
