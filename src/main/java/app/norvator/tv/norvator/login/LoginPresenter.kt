package app.norvator.tv.norvator.login

import android.app.Activity
import android.content.Intent
import android.os.Build
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.login.actions.LoginActions
import app.norvator.tv.norvator.model.logged_device.deviceEntries
import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.provision.ProvisionRequest
import app.norvator.tv.norvator.tvapi.RemoveDeviceRequest
import app.norvator.tv.norvator.tvapi.TvApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The login hub's logic: it lists the login types the server offers, takes the result of the
 * chosen login screen and, past the device limit, removes the device the user picks.
 */
interface LoginPresenter {
    fun startLogin()
    fun startLoginWithState(isLoginAtStart: Boolean, isBackgroundLogin: Boolean)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun removeDevice(entry: DeviceEntry, secret: String)
}

class LoginPresenterImpl(
    private val view: LoginView,
    private val actions: LoginActions,
    private val dataProvider: DataProvider,
    private val scope: CoroutineScope
) : LoginPresenter {

    /**
     * Opened while logged in, the login screen logs out first, once the user confirms; cancelled,
     * it closes.
     */
    override fun startLogin() {
        if (!dataProvider.session().isActive()) return showLoginTypes()
        view.showLogoutConfirm(Runnable {
            dataProvider.sessionManager().logout()
            view.clearPushToken()
            view.onSessionUpdated(false)
            showLoginTypes()
        }, Runnable { view.finishWithResult(false) })
    }

    private fun showLoginTypes() {
        actions.setLoading(true)
        scope.launch {
            val result = dataProvider.tvApi().provision(ProvisionRequest(DEVICE_TYPE, Build.MODEL ?: "unknown"))
            actions.setLoading(false)
            if (result is SuccessResult) {
                view.showLoginTypes(LoginType.fromNames(result.data.authenticators?.types))
            } else {
                actions.showError()
            }
        }
    }

    /**
     * A login at start or back from the background shows the same choice: the saved login, if
     * any, was not accepted.
     */
    override fun startLoginWithState(isLoginAtStart: Boolean, isBackgroundLogin: Boolean) = showLoginTypes()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> onLoggedIn()
            LoginActions.RESULT_DEVICE_LIMIT -> {
                val pairHash = data?.getSerializableExtra(LoginActions.EXTRA_PAIR_HASH) as? PairHash
                if (pairHash != null) view.showDevices(pairHash.devices.deviceEntries.toMutableList(), pairHash.secret) else actions.showError()
            }
            else -> actions.onDismiss()
        }
    }

    override fun removeDevice(entry: DeviceEntry, secret: String) {
        actions.setLoading(true)
        scope.launch {
            val request = RemoveDeviceRequest(secret, entry.id, dataProvider.preferences().deviceId())
            val result = dataProvider.tvApi().removeDeviceAndLogin(request)
            actions.setLoading(false)
            val outcome = (result as? SuccessResult)?.data
            if (outcome is TvApiClient.LoginOutcome.LoggedIn) {
                dataProvider.sessionManager().saveLogin(outcome.result.token)
                onLoggedIn()
            } else {
                actions.showError()
            }
        }
    }

    private fun onLoggedIn() {
        view.onSessionUpdated(true)
        view.finishWithResult(true)
    }

    companion object {
        const val DEVICE_TYPE = "android"
    }
}
