/*
 * Keeps a set of graphics over the preview. add, remove and clear may be called from detector
 * threads; each locks the set and posts a redraw. onDraw draws every graphic under the same lock.
 */
package app.norvator.tv.norvator.login.qr.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/** Draws graphics for the items the detector tracks, over the camera preview. */
class GraphicOverlay<T : GraphicOverlay.Graphic>(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    abstract class Graphic(protected val overlay: GraphicOverlay<*>) {
        abstract fun draw(canvas: Canvas)
    }

    /**
     * A set, so adding the same graphic twice keeps one entry.
     */
    private val graphics = mutableSetOf<T>()

    fun add(graphic: T) {
        synchronized(graphics) { graphics.add(graphic) }
        // postInvalidate, unlike invalidate, may be called off the UI thread.
        postInvalidate()
    }

    fun remove(graphic: T) {
        synchronized(graphics) { graphics.remove(graphic) }
        postInvalidate()
    }

    fun clear() {
        synchronized(graphics) { graphics.clear() }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(graphics) { graphics.forEach { it.draw(canvas) } }
    }
}
