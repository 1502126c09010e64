/*
 * Runs the single sign-on login. The web view starts at getStartUrl and passes every link to
 * handleLink, which catches the final one and logs in with its token. Requests run in the
 * presenter's own main-thread scope, so onDestroy must be called to cancel them.
 */
package app.norvator.tv.norvator.login.login_types.sso

import android.net.Uri
import app.norvator.tv.norvator.core.settings.AppConfig
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.login.actions.LoginActivityActions
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.login.loginCredentials
import app.norvator.tv.norvator.login.onLoginOutcome
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Single sign-on: the provider's page runs in a web view and ends on a link
 * "norvator-sso://login?token=...", whose token logs in to the TV API server.
 */
class SSOLoginPresenter(
    private val dataProvider: DataProvider,
    private val actions: LoginActivityActions,
    private val appConfig: AppConfig
) {
    /**
     * The SupervisorJob keeps one failed login from cancelling later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The path is appended as is, so the base URL must end with a slash.
     */
    fun getStartUrl(): String = appConfig.tvApiBaseUrl + "sso/start"

    /**
     * Takes the provider's final link; any other link is left to the web view.
     */
    fun handleLink(url: String): Boolean {
        val uri = Uri.parse(url)
        // Returning false lets the web view load any other link itself.
        if (uri.scheme != SCHEME) return false
        val token = uri.getQueryParameter("token")
        if (token.isNullOrBlank()) {
            actions.showError()
            // The final link is consumed even without a token, so the web view never tries to load
            // it.
            return true
        }
        actions.setLoading(true)
        scope.launch {
            val result = dataProvider.tvApi().login(loginCredentials(dataProvider, ssoToken = token))
            actions.setLoading(false)
            val outcome = (result as? SuccessResult)?.data
            if (outcome != null) actions.onLoginOutcome(outcome, dataProvider) else actions.showError()
        }
        return true
    }

    fun onDestroy() = scope.cancel()

    companion object {
        const val SCHEME = "norvator-sso"
    }
}
