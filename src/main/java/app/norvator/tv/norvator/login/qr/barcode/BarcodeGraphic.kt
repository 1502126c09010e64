/*
 * Draws the raw value of the current barcode as green text on the GraphicOverlay, where the
 * tracker sets the barcode and the overlay calls draw.
 */
package app.norvator.tv.norvator.login.qr.barcode

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import com.google.android.gms.vision.barcode.Barcode

/** Marks a barcode the detector found: its text near the top of the preview. */
class BarcodeGraphic(overlay: GraphicOverlay<*>) : GraphicOverlay.Graphic(overlay) {

    /**
     * Volatile because draw reads it while the tracker may replace it from the detection thread.
     */
    @Volatile var barcode: Barcode? = null

    private val paint = Paint().apply {
        color = Color.GREEN
        textSize = 36f
    }

    override fun draw(canvas: Canvas) {
        // Nothing is drawn until a barcode with a raw value has been set.
        val value = barcode?.rawValue ?: return
        // The text starts 16 px from the left, with its baseline at the overlay's vertical middle.
        canvas.drawText(value, 16f, overlay.height / 2f, paint)
    }
}
