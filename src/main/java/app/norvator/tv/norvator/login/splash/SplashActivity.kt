/*
 * Drives app start. On first creation it sends a provisioning request in lifecycleScope. On
 * success it copies the server's minimum version, consent and ad settings into serverParams, then
 * picks the next screen; on failure a dialog that cannot be cancelled offers retry or close. The
 * provisioning Job is shared state: onNoConnection cancels and clears it, and onResume starts a
 * new request whenever it is null. Only RESULT_OK from login leads on to home.
 */
package app.norvator.tv.norvator.login.splash

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.login.ForceUpdateChecker
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.login.LoginPresenterImpl
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.provision.ProvisionRequest
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import nl.wellaria.tnd.BuildConfig
import nl.wellaria.tnd.R

/**
 * The launcher: provisions the device with the TV API server, stops at the update screen when
 * this version is too old, then opens the login screen when no login is saved, else home. A push
 * notification's "notificationAction" is handed on to home.
 */
class SplashActivity : AppCompatActivity(), TrackedScreen {

    /**
     * Stays set after the job completes, so returning from the login screen does not provision
     * again.
     */
    private var provisioning: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation this is skipped, and onResume provisions because the job is null.
        if (savedInstanceState == null) provision()
    }

    private fun provision() {
        val dataProvider = ExApplication.dataProvider
        provisioning = lifecycleScope.launch {
            // A null model is sent as "unknown".
            val result = dataProvider.tvApi().provision(ProvisionRequest(LoginPresenterImpl.DEVICE_TYPE, Build.MODEL ?: "unknown"))
            if (result is SuccessResult) onProvisioned(result.data) else showProvisioningError()
        }
    }

    private fun onProvisioned(provision: Provision) {
        val serverParams = ExApplication.dataProvider.serverParams()
        // Without a server value the stored minimum version is kept.
        provision.system?.parameters?.minVersionCode?.let { serverParams.minVersionCode = it }
        serverParams.consent = provision.consent
        // Ad settings change only when openXEnabled is true; a missing host becomes an empty
        // string and a missing banner count becomes 0.
        provision.system?.parameters?.takeIf { it.openXEnabled == true }?.let { openX ->
            serverParams.adServer = openX.openxHost.orEmpty()
            serverParams.adZones = provision.branding?.openXZones.orEmpty()
            serverParams.banners = openX.openXBannerCount ?: 0
        }
        when {
            // The update check comes first, so even a saved login leads to the update screen when
            // check returns true.
            ForceUpdateChecker(ExApplication.dataProvider).check(BuildConfig.VERSION_CODE) -> {
                startActivity(Intent(this, ForceUpdateActivity::class.java))
                finish()
            }
            ExApplication.dataProvider.session().savedLogin() == null -> LoginActivity.startLoginForResult(this, REQUEST_LOGIN)
            else -> openHome()
        }
    }

    private fun openHome() {
        val home = Intent(this, TVApiMainActivity::class.java)
        // The extra is copied only when present.
        intent.getStringExtra(EXTRA_NOTIFICATION_ACTION)?.let { home.putExtra(EXTRA_NOTIFICATION_ACTION, it) }
        startActivity(home)
        finish()
    }

    /**
     * Retry launches a new job, which replaces provisioning.
     */
    private fun showProvisioningError() {
        AlertDialog.Builder(this)
            .setMessage(R.string.pg_server_error)
            .setCancelable(false)
            .setPositiveButton(R.string.btn_retry) { _, _ -> provision() }
            .setNegativeButton(R.string.cancel) { _, _ -> finish() }
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_LOGIN) {
            // Any other result, such as a cancelled login, closes the app.
            if (resultCode == Activity.RESULT_OK) openHome() else finish()
        }
    }

    /**
     * The network went away: provisioning stops, and starts again when this screen is back.
     */
    fun onNoConnection() {
        provisioning?.cancel()
        provisioning = null
    }

    override fun onResume() {
        super.onResume()
        // The isFinishing guard stops a request from starting once the activity is closing.
        if (provisioning == null && !isFinishing) provision()
    }

    override fun getPageName(): String = "splash_page"

    companion object {
        const val EXTRA_NOTIFICATION_ACTION = "notificationAction"
        private const val REQUEST_LOGIN = 1
    }
}
