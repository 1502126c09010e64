/*
 * Wraps the legacy android.hardware.Camera API for the QR scanner. The Builder collects the
 * facing, preview size, frame rate and focus mode. start opens the first matching camera, applies
 * those settings and feeds each NV21 preview frame to the detector as a Frame. The camera field is
 * the only state: start does nothing while it is set, and stop releases the camera so that start
 * can run again. release also frees the detector, so call it last.
 */
package app.norvator.tv.norvator.login.qr.ui

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.view.SurfaceHolder
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import java.nio.ByteBuffer

/**
 * Opens the camera facing [facing], shows its preview and passes every preview frame to the
 * detector.
 */
@Suppress("DEPRECATION")
class CameraSource private constructor(
    private val detector: Detector<*>,
    private val facing: Int,
    private val width: Int,
    private val height: Int,
    private val fps: Float,
    private val focusMode: String?
) {
    private var camera: Camera? = null

    /** Starts the preview on [holder]; throws CameraNotFoundException when no camera faces that way. */
    fun start(holder: SurfaceHolder): CameraSource {
        // A second start keeps the already open camera and ignores the new holder.
        if (camera != null) return this
        // Takes the lowest camera id whose facing matches.
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull { id ->
            Camera.CameraInfo().also { Camera.getCameraInfo(id, it) }.facing == facing
        } ?: throw CameraNotFoundException("No camera with facing $facing")
        val camera = Camera.open(id)
        camera.parameters = camera.parameters.apply {
            setPreviewSize(width, height)
            previewFormat = ImageFormat.NV21
            // Ranges are in thousandths of a frame per second, so 30f becomes 30000, and the
            // supported range whose maximum lies closest to that is chosen.
            val range = supportedPreviewFpsRange?.minByOrNull { Math.abs(it[1] - fps * 1000) }
            if (range != null) setPreviewFpsRange(range[0], range[1])
            // A focus mode the camera does not list is skipped, leaving the camera's default.
            if (focusMode != null && supportedFocusModes?.contains(focusMode) == true) this.focusMode = focusMode
        }
        // The preview size is read again for every frame, so the Frame matches what the camera
        // actually delivers.
        camera.setPreviewCallback { data, cam ->
            val size = cam.parameters.previewSize
            detector.receiveFrame(Frame.Builder().setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21).build())
        }
        camera.setPreviewDisplay(holder)
        camera.startPreview()
        this.camera = camera
        return this
    }

    fun stop() {
        camera?.apply {
            // The callback is cleared first, so no frame reaches the detector after the camera is
            // released.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    fun release() {
        stop()
        detector.release()
    }

    class Builder(context: Context, private val detector: Detector<*>) {
        /**
         * Defaults: back camera, 1024 by 768, 30 fps, no focus mode.
         */
        private var facing = Camera.CameraInfo.CAMERA_FACING_BACK
        private var width = 1024
        private var height = 768
        private var fps = 30f
        private var focusMode: String? = null

        fun setFacing(facing: Int) = apply { this.facing = facing }
        fun setRequestedPreviewSize(width: Int, height: Int) = apply { this.width = width; this.height = height }
        fun setRequestedFps(fps: Float) = apply { this.fps = fps }
        fun setFocusMode(mode: String) = apply { focusMode = mode }
        fun build() = CameraSource(detector, facing, width, height, fps, focusMode)
    }
}
