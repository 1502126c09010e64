/*
 * Glide bitmap transformations that share one key scheme: the class name plus a parameter string,
 * used alike for disk cache keys, equality and hashing. The subclasses darken with a colour
 * overlay, scale around the centre, or crop to a square. Two transformations with the same class
 * and parameter count as the same, so Glide may reuse one's cached output for the other.
 */
package app.norvator.tv.norvator.ds.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Base of the app's bitmap transformations: the cache key is the class name and [keyExtra].
 */
abstract class KeyedTransformation(private val keyExtra: String = "") : BitmapTransformation() {
    /**
     * ScaleTransformation(0.5f) and ScaleTransformation(0.8f) get different keys, so Glide caches
     * their results separately.
     */
    private val key get() = javaClass.name + keyExtra

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key.toByteArray(Charsets.UTF_8))
    }

    /**
     * Glide compares transformations with equals and hashCode for its memory cache, so these must
     * agree with the disk key.
     */
    override fun equals(other: Any?) = other is KeyedTransformation && other.key == key

    override fun hashCode() = key.hashCode()
}

/**
 * Lays a translucent dark layer over the image, so text on top of it stays readable.
 */
open class OverlayTransformation(private val overlayColor: Int = Color.argb(153, 0, 0, 0)) : KeyedTransformation("$overlayColor") {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Draws on a mutable ARGB_8888 copy rather than on toTransform itself.
        val result = toTransform.copy(Bitmap.Config.ARGB_8888, true)
        // Default blending draws the colour over the image; alpha 153 of 255 is 60 per cent black,
        // and ImageTransformation's 102 is 40 per cent.
        Canvas(result).drawColor(overlayColor)
        return result
    }
}

/**
 * Darkens an image that is shown behind the cast controller.
 */
class ImageTransformation : OverlayTransformation(Color.argb(102, 0, 0, 0))

/**
 * Scales the image by [scale] around its centre on a transparent canvas of the same size.
 */
class ScaleTransformation(private val scale: Float) : KeyedTransformation("$scale") {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The result keeps the source size; outWidth and outHeight are ignored.
        val result = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        // A pooled bitmap can still hold old pixels, so it is cleared first.
        result.eraseColor(Color.TRANSPARENT)
        // Scale 0.8 on a 100 by 100 image draws it at 80 by 80, leaving a 10-pixel transparent
        // margin; above 1, the edges fall outside the canvas.
        val matrix = Matrix().apply { setScale(scale, scale, toTransform.width / 2f, toTransform.height / 2f) }
        Canvas(result).drawBitmap(toTransform, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        return result
    }
}

/**
 * Crops the image to the largest centred square.
 */
class CropTransformation : KeyedTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A 300 by 200 image gives side 200, cut at x offset 50 and y offset 0.
        val side = minOf(toTransform.width, toTransform.height)
        return Bitmap.createBitmap(toTransform, (toTransform.width - side) / 2, (toTransform.height - side) / 2, side, side)
    }
}
