/*
 * Plugs into a Mobile Vision MultiProcessor: for every barcode id the detector starts tracking,
 * create builds a Tracker that owns one BarcodeGraphic. The tracker adds that graphic to the
 * overlay and reports the barcode once, on first sight. It refreshes the graphic on later frames
 * and removes it when the barcode leaves the view or tracking ends.
 */
package app.norvator.tv.norvator.login.qr.barcode

import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode

/**
 * Gives each detected barcode a tracker that shows it on the overlay while it is in view and
 * hands it to [listener] when it first appears.
 */
class BarcodeTrackerFactory(
    private val overlay: GraphicOverlay<BarcodeGraphic>,
    private val listener: ResultListener<Barcode>
) : MultiProcessor.Factory<Barcode> {

    override fun create(item: Barcode): Tracker<Barcode> = object : Tracker<Barcode>() {
        // One graphic per tracker, so several barcodes in view are drawn separately.
        private val graphic = BarcodeGraphic(overlay)

        override fun onNewItem(id: Int, item: Barcode) {
            graphic.barcode = item
            overlay.add(graphic)
            // Only the first sighting reaches the listener; onUpdate never calls it.
            listener.give(item)
        }

        override fun onUpdate(detections: Detector.Detections<Barcode>, item: Barcode) {
            graphic.barcode = item
            overlay.postInvalidate()
        }

        override fun onMissing(detections: Detector.Detections<Barcode>) = overlay.remove(graphic)

        override fun onDone() = overlay.remove(graphic)
    }
}
