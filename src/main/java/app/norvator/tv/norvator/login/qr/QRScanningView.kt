/*
 * Declares the callbacks a QR login presenter drives its screen with: progress, bad or failed
 * scans, success, the fallback login screen and device lists.
 */
package app.norvator.tv.norvator.login.qr

import app.norvator.tv.norvator.model.tvapi.DeviceEntry

/** What the QR login presenter asks of its screen. */
interface QRScanningView {
    fun showConnecting()
    fun showWrongQrOnUi()
    fun onScanError()
    fun onLoginSuccess()
    fun openLoginScreen()
    fun showDeviceList(deviceEntries: List<DeviceEntry>)
    fun showDevicesToRemove(deviceEntries: List<DeviceEntry>, key: String?, secret: String?)
}
