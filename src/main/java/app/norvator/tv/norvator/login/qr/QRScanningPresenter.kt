/*
 * Turns a scanned QR code into a pairing-code login and handles the device limit. processBarcode
 * checks the code and starts the login, and login passes the server's answer to the view. A
 * success saves the session; the device limit lists the devices with the pair hash's id and
 * secret; a refusal lets scanning resume; any other failure opens the login screen. The last code
 * is kept so the login can be retried after a device is removed.
 */
package app.norvator.tv.norvator.login.qr

import app.norvator.tv.norvator.base.ScreenDependencies
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.login.loginCredentials
import app.norvator.tv.norvator.model.logged_device.deviceEntries
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.tvapi.RemoveDeviceRequest
import app.norvator.tv.norvator.tvapi.TvApiClient
import com.google.android.gms.vision.barcode.Barcode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

interface QRScanningPresenter {
    fun processBarcode(barcode: Barcode)
    fun removeDevice(device: DeviceEntry)
    fun removeDeviceWithToken(device: DeviceEntry, token: String, secret: String)
    fun onDestroy()
}

/**
 * The QR code holds a TV box's pairing code; it logs in like a typed pairing code. Past the
 * device limit the screen lists the account's devices, and removing one logs in with the secret.
 */
class QRScanningPresenterImpl(
    private val dataProvider: DataProvider,
    private val screenDependencies: ScreenDependencies,
    private val view: QRScanningView,
    private val scope: CoroutineScope
) : QRScanningPresenter {

    /** One login at a time: the detector keeps reporting the code while it stays in view. */
    @Volatile private var busy = false
    private var lastCode: String? = null

    override fun processBarcode(barcode: Barcode) {
        // busy is cleared only after a refused login, so once a login succeeds, reaches the device
        // limit or fails in another way, later scans are ignored.
        if (busy) return
        val code = barcode.rawValue?.trim().orEmpty()
        // Example: "1234" is tried, while "" or "12 34" shows the wrong-code message.
        if (code.isEmpty() || code.any { it.isWhitespace() }) {
            view.showWrongQrOnUi()
            return
        }
        loginWithCode(code)
    }

    private fun loginWithCode(code: String) {
        busy = true
        lastCode = code
        view.showConnecting()
        login { it.login(loginCredentials(dataProvider, code = code)) }
    }

    override fun removeDevice(device: DeviceEntry) {
        scope.launch {
            // After removal by id, the same code logs in again without a secret; if no code is
            // kept, nothing follows a successful removal.
            if (dataProvider.tvApi().removeDevice(device.id) is SuccessResult) {
                lastCode?.let { loginWithCode(it) }
            } else view.onScanError()
        }
    }

    override fun removeDeviceWithToken(device: DeviceEntry, token: String, secret: String) {
        view.showConnecting()
        login { it.removeDeviceAndLogin(RemoveDeviceRequest(secret, device.id, deviceId())) }
    }

    override fun onDestroy() {
        // Setting busy makes processBarcode ignore scans that still arrive after the screen ends.
        busy = true
    }

    private fun deviceId() = dataProvider.preferences().deviceId()

    private fun login(call: suspend (TvApiClient) -> Result<TvApiClient.LoginOutcome>) {
        scope.launch {
            when (val result = call(dataProvider.tvApi())) {
                is SuccessResult -> when (val outcome = result.data) {
                    is TvApiClient.LoginOutcome.LoggedIn -> {
                        dataProvider.sessionManager().saveLogin(outcome.result.token)
                        view.onLoginSuccess()
                    }
                    is TvApiClient.LoginOutcome.DeviceLimit -> outcome.pairHash.let {
                        view.showDevicesToRemove(it.devices.deviceEntries, it.id, it.secret)
                    }
                }
                is NorvatorErrorResult -> { busy = false; view.onScanError() }
                else -> view.openLoginScreen()
            }
        }
    }
}
