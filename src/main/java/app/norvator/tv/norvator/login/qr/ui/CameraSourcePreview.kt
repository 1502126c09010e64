/*
 * Hosts a SurfaceView and starts the camera only once the surface exists. start stores the
 * CameraSource and clears the overlay; the camera then starts either at once or later from
 * surfaceCreated. stop closes the camera but keeps the source, so a newly created surface restarts
 * it. release frees the source and its detector and forgets them.
 */
package app.norvator.tv.norvator.login.qr.ui

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import java.io.IOException

/** Shows a [CameraSource]'s preview on a surface, with the graphic overlay on top. */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private val surfaceView = SurfaceView(context)
    private var surfaceAvailable = false
    private var cameraSource: CameraSource? = null

    init {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceAvailable = true
                startIfReady()
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            // Only the flag is cleared; closing the camera is left to stop.
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                surfaceAvailable = false
            }
        })
        addView(surfaceView)
    }

    @Throws(IOException::class, CameraNotFoundException::class)
    fun start(cameraSource: CameraSource, overlay: GraphicOverlay<*>) {
        this.cameraSource = cameraSource
        overlay.clear()
        // While the surface does not exist yet this does nothing, and surfaceCreated starts the
        // camera later.
        startIfReady()
    }

    @Throws(IOException::class, CameraNotFoundException::class)
    private fun startIfReady() {
        if (surfaceAvailable) cameraSource?.start(surfaceView.holder)
    }

    fun stop() {
        cameraSource?.stop()
    }

    fun release() {
        cameraSource?.release()
        cameraSource = null
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Every child, the surface and any overlay added in layout, fills the whole view.
        for (i in 0 until childCount) getChildAt(i).layout(0, 0, right - left, bottom - top)
    }
}
