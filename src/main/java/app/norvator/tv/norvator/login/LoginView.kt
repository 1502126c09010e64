/*
 * The login hub's screen as LoginPresenterImpl drives it: session changes, the choice of login
 * type, the next screens and the final result.
 */
package app.norvator.tv.norvator.login

import app.norvator.tv.norvator.model.login.FreeRegistrationResponse
import app.norvator.tv.norvator.model.tvapi.DeviceEntry

interface LoginView {
    fun onSessionUpdated(loggedIn: Boolean)
    fun isReLogin(): Boolean
    fun shouldLoginAtStart(): Boolean
    fun openMembers()
    fun clearPushToken()
    fun openStbSelection()
    fun showLoginTypes(loginTypes: List<LoginType>)
    fun showLogoutConfirm(onLogout: Runnable, onCancel: Runnable)
    fun finishWithResult(success: Boolean)
    /**
     * The secret is handed back, together with the chosen device, to LoginPresenter.removeDevice.
     */
    fun showDevices(devices: List<DeviceEntry>, secret: String)
    fun showFreeRegistration(freeRegistrationResponse: FreeRegistrationResponse)
}
