/*
 * The login hub runs every server call in the given coroutine scope, with loading shown around
 * each one. Provisioning decides which login types are offered and whether members are used. Each
 * login screen answers through onActivityResult, and every successful path ends in onLoggedIn,
 * then the members screen, then chooseTvBoxOrFinish. Past the device limit, the pair hash's
 * devices are shown and removeDevice retries the login with its secret.
 */
package app.norvator.tv.norvator.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.login.actions.LoginActions
import app.norvator.tv.norvator.model.logged_device.deviceEntries
import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.ProvisionRequest
import app.norvator.tv.norvator.stb.selection.StbPresenterImpl
import app.norvator.tv.norvator.tvapi.RemoveDeviceRequest
import app.norvator.tv.norvator.tvapi.TvApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The login hub's logic: it lists the login types the server offers, takes the result of the
 * chosen login screen and, past the device limit, removes the device the user picks. Once logged
 * in, the user picks one of the account's members, then a TV box when the account has several and
 * none is picked on this device yet.
 */
interface LoginPresenter {
    fun startLogin()
    fun startLoginWithState(isLoginAtStart: Boolean, isBackgroundLogin: Boolean)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun removeDevice(entry: DeviceEntry, secret: String)
    fun offerFreeRegistration()
}

class LoginPresenterImpl(
    private val view: LoginView,
    private val actions: LoginActions,
    private val dataProvider: DataProvider,
    private val scope: CoroutineScope,
    private val context: Context
) : LoginPresenter {

    /**
     * Set from provisioning; it stays true until provisioning has answered, so a login before that
     * still asks for members.
     */
    private var membersEnabled = true

    /**
     * Opened while logged in, the login screen logs out first, once the user confirms; cancelled,
     * it closes.
     */
    override fun startLogin() {
        // With no active session the types show at once. Otherwise a confirmed logout clears the
        // push token and updates the view before the types show.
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
                // Only an explicit false turns members off: a missing system, parameters or flag
                // leaves them on.
                membersEnabled = result.data.system?.parameters?.areMembersEnabled != false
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
        // Request codes are checked before generic result codes, so the members and TV box screens
        // end the same way whatever they return. A cancelled free registration falls through to
        // the result-code branches; for example, RESULT_CANCELED ends in onDismiss.
        when {
            requestCode == LoginActivity.MEMBERS_ACTIVITY -> scope.launch { chooseTvBoxOrFinish() }
            requestCode == LoginActivity.STB_ACTIVITY -> view.finishWithResult(resultCode == Activity.RESULT_OK)
            requestCode == LoginActivity.FREE_REGISTRATION_ACTIVITY && resultCode == Activity.RESULT_OK -> {
                // The registration page's account logs in with its id and secret
                val credentials = loginCredentials(dataProvider, data?.getStringExtra("id"), data?.getStringExtra("secret"))
                login { it.login(credentials) }
            }
            // A login screen that answers RESULT_OK through LoginActivityActions has already saved
            // the session before finishing, so only the follow-up steps run here.
            resultCode == Activity.RESULT_OK -> onLoggedIn()
            resultCode == LoginActions.RESULT_DEVICE_LIMIT -> {
                // A missing or unreadable pair hash cannot list devices, so the error shows
                // instead.
                val pairHash = data?.getSerializableExtra(LoginActions.EXTRA_PAIR_HASH) as? PairHash
                if (pairHash != null) showDevices(pairHash) else actions.showError()
            }
            else -> actions.onDismiss()
        }
    }

    override fun removeDevice(entry: DeviceEntry, secret: String) {
        // The request combines the pair hash's secret, the chosen device's id and this device's
        // id; a success logs in directly.
        val request = RemoveDeviceRequest(secret, entry.id, dataProvider.preferences().deviceId())
        login { it.removeDeviceAndLogin(request) }
    }

    override fun offerFreeRegistration() {
        actions.setLoading(true)
        scope.launch {
            val result = dataProvider.tvApi().getFreeRegistration()
            actions.setLoading(false)
            if (result is SuccessResult) view.showFreeRegistration(result.data) else actions.showError()
        }
    }

    /**
     * Shared by free registration and device removal. A failed call and an empty success both show
     * the generic error; there is no separate refusal case.
     */
    private fun login(call: suspend (TvApiClient) -> Result<TvApiClient.LoginOutcome>) {
        actions.setLoading(true)
        scope.launch {
            val result = call(dataProvider.tvApi())
            actions.setLoading(false)
            when (val outcome = (result as? SuccessResult)?.data) {
                is TvApiClient.LoginOutcome.LoggedIn -> {
                    dataProvider.sessionManager().saveLogin(outcome.result.token)
                    onLoggedIn()
                }
                is TvApiClient.LoginOutcome.DeviceLimit -> showDevices(outcome.pairHash)
                null -> actions.showError()
            }
        }
    }

    private fun showDevices(pairHash: PairHash) = view.showDevices(pairHash.devices.deviceEntries.toMutableList(), pairHash.secret)

    private fun onLoggedIn() {
        view.onSessionUpdated(true)
        scope.launch {
            // When members are off or the call fails, the list is empty and the TV box step
            // follows directly.
            val members = if (membersEnabled) (dataProvider.tvApi().getMembers() as? SuccessResult)?.data.orEmpty() else emptyList()
            if (members.isNotEmpty()) view.openMembers() else chooseTvBoxOrFinish()
        }
    }

    private suspend fun chooseTvBoxOrFinish() {
        val devices = (dataProvider.tvApi().getDevices() as? SuccessResult)?.data?.devices.orEmpty()
        // Only devices whose type says they watch on TV count as boxes.
        val boxes = devices.filter { it.deviceType?.isWatchOnTv() == true }
        val chosen = context.getSharedPreferences(StbPresenterImpl.PREFS, Context.MODE_PRIVATE).getString(StbPresenterImpl.KEY_DEVICE, null)
        // Example: two boxes with no saved choice, or with a saved choice that is not among them,
        // open the selection; one box, or a saved choice that matches, finishes with success.
        if (boxes.size > 1 && boxes.none { it.id == chosen }) view.openStbSelection() else view.finishWithResult(true)
    }

    companion object {
        /**
         * Sent as the device type with provisioning and with every login.
         */
        const val DEVICE_TYPE = "android"
    }
}
