/*
 * Runs the QR login scan screen. It asks for camera permission and builds a camera source whose
 * QR-only barcode detector passes each detected code to a presenter. It then shows the presenter's
 * outcomes through the connecting, wrong-code, success and device-removal views. The camera source
 * is created in onCreate or after the permission grant, started in onResume, stopped in onPause
 * and released in onDestroy. Detection callbacks arrive off the main thread, so view methods that
 * may be called from there switch to the UI thread. On success it sets RESULT_OK, reveals the
 * success text and finishes.
 */
package app.norvator.tv.norvator.login.qr

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AlphaAnimation
import android.view.animation.BounceInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.common.DialogsFactory
import app.norvator.tv.norvator.devices.DeviceListAdapter
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.login.qr.barcode.BarcodeGraphic
import app.norvator.tv.norvator.login.qr.barcode.BarcodeTrackerFactory
import app.norvator.tv.norvator.login.qr.ui.CameraNotFoundException
import app.norvator.tv.norvator.login.qr.ui.CameraSource
import app.norvator.tv.norvator.login.qr.ui.CameraSourcePreview
import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import app.norvator.tv.norvator.model.tvapi.DeviceEntry

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import java.io.IOException
import java.util.concurrent.TimeUnit

import nl.wellaria.tnd.R

import tv.norvator.norvator_components.DrawableTints

class QRScanningActivity : BaseActivity(), TrackedScreen, QRScanningView {

    /**
     * Null until permission is granted and createCameraSource runs, and set back to null if
     * starting it throws IOException; startCameraPreview does nothing while it is null.
     */
    private var cameraSource: CameraSource? = null
    private var fadeAnimation: AlphaAnimation? = null

    private var presenter : QRScanningPresenter ?= null

    /**
     * Builds the detection pipeline: a detector limited to QR codes feeds a MultiProcessor, which
     * creates a tracker per detected code through the factory, and each tracker result goes to
     * onBarcodeDetected. The content view must already be set, because the factory is given the
     * graphic overlay found in it.
     */
    private fun createCameraSource() {
        val barcodeDetector = BarcodeDetector.Builder(applicationContext)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build()
        val barcodeFactory = BarcodeTrackerFactory(findViewById(ViewIds.graphicOverlay),
            object : ResultListener<Barcode> {
                override fun give(item: Barcode) {
                    onBarcodeDetected(item)
                }
            })
        barcodeDetector.setProcessor(
                MultiProcessor.Builder(barcodeFactory).build())

        // The camera source is still built below even when the detector is not operational, and a
        // low-storage state is shown to the user as well as logged.
        if (!barcodeDetector.isOperational) {
            Log.w(TAG, "Detector dependencies are not yet available.")
            // Sticky broadcast: non-null while the device is low on storage
            val hasLowStorage = registerReceiver(null, IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)) != null
            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show()
                Log.w(TAG, getString(R.string.low_storage_error))
            }
        }

        // Preview size and frame rate are only requested values; the rear camera is used with
        // continuous video focus.
        cameraSource = CameraSource.Builder(applicationContext, barcodeDetector)
                .apply {
                    setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                    setRequestedPreviewSize(1600, 1024)
                    setRequestedFps(15f)
                    setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
                }
                .build()
    }

    /**
     * Fades from fully opaque to transparent over 2000 ms; fillAfter keeps the view transparent
     * after the animation ends.
     */
    private fun initFadeAnimation() {
        fadeAnimation = AlphaAnimation(1f, 0f)
        fadeAnimation?.duration = TimeUnit.SECONDS.toMillis(2)
        fadeAnimation?.fillAfter = true
    }

    private fun requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission")

        val permissions = arrayOf<String>(Manifest.permission.CAMERA)
        // The answer arrives in onRequestPermissionsResult, matched by RC_HANDLE_CAMERA_PERM.
        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM)

    }

    /**
     * Swaps the aiming hint for the wrong-code message and reveals it; createRevealAnimator
     * returns null for a detached view, so the message then appears without animation.
     */
    @MainThread
    private fun showWrongQrError() {
        findViewById<TextView>(ViewIds.pointToQR).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.wrongQR).visibility = View.VISIBLE

        createRevealAnimator(findViewById(ViewIds.wrongQR), ANIM_DURATION)?.start()
    }

    private fun startCameraPreview() {
        // A missing or outdated Play services install only shows the resolution dialog; the
        // preview start is still attempted afterwards.
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext)
        if (code != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS)?.show()
        }

        // Null when permission has not been granted yet or an earlier start failed with
        // IOException.
        val cameraSource = cameraSource ?: return
        try {
            val preview: CameraSourcePreview = findViewById<CameraSourcePreview>(ViewIds.preview)
            val graphicOverlay: GraphicOverlay<BarcodeGraphic> = findViewById<GraphicOverlay<BarcodeGraphic>>(ViewIds.graphicOverlay)
            preview.start(cameraSource, graphicOverlay)
        } catch (e: IOException) {
            Log.e(TAG, "Unable to start camera source.", e)
            cameraSource.release()
            this.cameraSource = null
        } catch (e: CameraNotFoundException) {
            Log.e(TAG, "Unable to start camera source.", e)

            Toast.makeText(this, R.string.camera_not_found_exception, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Hides the connecting panel before showing the wrong-code message in its place.
     */
    override fun onScanError() {
        findViewById<RelativeLayout>(ViewIds.connecting).visibility = View.INVISIBLE
        showWrongQrError()
    }

    override fun onLoginSuccess() {
        // The login hub that started this screen takes the login from here
        setResult(RESULT_OK)
        val connecting = findViewById<RelativeLayout>(ViewIds.connecting)
        connecting.visibility = View.INVISIBLE
        // When the success text is attached, finishing waits for the end of its 1200 ms reveal;
        // when it is not, the screen finishes at once below.
        val animator = if (findViewById<TextView>(ViewIds.success).isAttachedToWindow) {
            createRevealAnimator(findViewById(ViewIds.success), 1_200)?.apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        ExApplication.onLoginCompleted()
                        finish()
                    }
                })
            } ?: return
        } else null

        // Made visible before the reveal starts so the circular animation has content to uncover.
        findViewById<TextView>(ViewIds.success).visibility = View.VISIBLE
        if (animator != null) {
            animator.start()
        } else {
            ExApplication.onLoginCompleted()
            finish()
        }
    }

    override fun openLoginScreen() {
        // Opens the regular login screen for a result instead of scanning.
        LoginActivity.startLoginForResult(this, -1)
    }

    override fun showWrongQrOnUi() {
        // This may be called off the main thread, and showWrongQrError changes views, so the call
        // is moved to the UI thread.
        runOnUiThread {
            showWrongQrError()
        }
    }

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        setToolbarTitle(R.string.scanner)

        setContentView(R.layout.qrcode_activity)

        setupToolbar()

        findViewById<TextView>(ViewIds.pointToQR)
            .setCompoundDrawablesWithIntrinsicBounds(null, DrawableTints.fontIconDrawable(
                this,
                "e955"
            ), null, null)

        presenter = QRScanningPresenterImpl(ExApplication.dataProvider,
            screenDependencies, this, lifecycleScope)

        // Without camera permission the source is created later in onRequestPermissionsResult;
        // with it, it is created right away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission()
        } else {
            createCameraSource()
        }

        initFadeAnimation()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_qr, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the preview, then tells the presenter the screen is gone.
        findViewById<CameraSourcePreview>(ViewIds.preview).release()
        presenter?.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_info) {
            startActivity(Intent(this, ScannerInformationActivity::class.java))
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Stops the preview while paused; onResume starts it again.
        findViewById<CameraSourcePreview>(ViewIds.preview).stop()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        // Other request codes are passed on to the base class.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: $requestCode")
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        // Only the first result is checked, since the request asked for CAMERA alone; an empty
        // array means the request was interrupted and counts as a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source")
            createCameraSource()
            return
        }

        // Denial ends the screen: the dialog cannot be dismissed and its only button finishes the
        // activity.
        AlertDialog.Builder(this)
                .setTitle(R.string.no_camera_permission_title)
                .setMessage(R.string.no_camera_permission)
                .setCancelable(false)
                .setPositiveButton(R.string.ok) { _, _ -> finish() }
                .show()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the info screen or another app restarts the
        // camera.
        startCameraPreview()
    }

    @MainThread
    override fun showConnecting() {
        // Hides both hint texts and reveals the connecting panel; runOnUiThread runs the block at
        // once when already on the main thread and posts it otherwise.
        runOnUiThread {
            findViewById<TextView>(ViewIds.pointToQR).visibility = View.INVISIBLE
            findViewById<TextView>(ViewIds.wrongQR).visibility = View.INVISIBLE
            val connecting = findViewById<RelativeLayout>(ViewIds.connecting)
            connecting.visibility = View.VISIBLE
            createRevealAnimator(connecting, ANIM_DURATION)?.start()
        }
    }

    @WorkerThread
    private fun onBarcodeDetected(barcode : Barcode) {
        presenter?.processBarcode(barcode)
    }

    companion object {
        private val TAG = "QRScanningActivity"
        /**
         * These request codes tag the permission request and the Play services error dialog so
         * their results can be told apart.
         */
        private val RC_HANDLE_CAMERA_PERM = 2
        private val RC_HANDLE_GMS:Int = 9001
        private const val ANIM_DURATION = 1000
    }

    /**
     * Circular reveal from the view's center out to its corners. Example: a 400 by 300 view gives
     * center (200, 150) and radius hypot(200, 150) = 250, which reaches all four corners. Returns
     * null for a detached view, because a reveal needs an attached view.
     */
    private fun createRevealAnimator(view: View, duration: Int): Animator? {
        if (!view.isAttachedToWindow) {
            return null
        }

        val cx: Int = view.width / 2
        val cy: Int = view.height / 2
        val radius = Math.hypot(
            cx.toDouble(),
            cy.toDouble()
        ).toFloat()

        val animator =
            ViewAnimationUtils.createCircularReveal(view, cx, cy, 0f, radius)
        // The bounce interpolator makes the circle overshoot and settle at the end.
        animator.interpolator = BounceInterpolator()
        animator.duration = duration.toLong()

        return animator
    }

    /**
     * With no token and secret, picking a device goes through the plain removeDevice path.
     */
    override fun showDeviceList(deviceEntries: List<DeviceEntry>) {
        showDevicesToRemove(deviceEntries, null, null)
    }

    override fun showDevicesToRemove(deviceEntries: List<DeviceEntry>, key: String?, secret: String?) {

        findViewById<LinearLayout>(ViewIds.devices_to_remove_container).visibility = View.VISIBLE
        // Both listeners show a confirmation dialog; when key and secret are set, the confirmed
        // removal passes them to removeDeviceWithToken instead of calling removeDevice.
        val listener = if (key == null || secret == null) {
            object : ResultListener<DeviceEntry>{
                override fun give(item: DeviceEntry) {
                    confirmRemoveDevice(item)
                }
            }
        } else {
            object : ResultListener<DeviceEntry>{
                override fun give(item: DeviceEntry) {
                    removeDevice(item, key, secret)
                }
            }
        }
        val requestsHelper = ExApplication.dataProvider.requestsHelper()
        val adapter = DeviceListAdapter(deviceEntries, listener, requestsHelper.getDeviceId())

        findViewById<RecyclerView>(ViewIds.listDevices).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.listDevices).adapter = adapter
    }

    private fun removeDevice(device: DeviceEntry,
                             token: String,
                             secret: String) {
        confirmRemoveDevice(device, Runnable {
            presenter?.removeDeviceWithToken(device, token, secret)
        })
    }

    /**
     * The default action removes the device without a token; the dialog's confirm button runs the
     * action and then hides the device list.
     */
    private fun confirmRemoveDevice(device: DeviceEntry,
                                    onConfirm: Runnable = Runnable { presenter?.removeDevice(device) }) {
        DialogsFactory.showRemoveDeviceDialog(
            this,
            device.name, DialogInterface.OnClickListener { _, _ ->
                onConfirm.run()
                findViewById<LinearLayout>(ViewIds.devices_to_remove_container).visibility = View.GONE
            })
    }

    /**
     * Name reported for screen tracking.
     */
    override fun getPageName(): String {
        return "qrcode_page"
    }
}
