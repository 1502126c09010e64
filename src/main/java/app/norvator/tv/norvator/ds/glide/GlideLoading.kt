/*
 * Routes every image load through one Glide call, so the helpers differ only in how the request
 * builder is configured.
 */
package app.norvator.tv.norvator.ds.glide

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

/**
 * Loads [url] into [view]; [configure] adds transformations, placeholders or listeners.
 */
fun loadImage(view: ImageView, url: String?, configure: RequestBuilder<Drawable>.() -> Unit = {}) {
    // Glide.with(view) ties the load to the lifecycle of the view's host, and into(view) cancels
    // any earlier load into the same view.
    Glide.with(view).load(url).apply(configure).into(view)
}

/**
 * This and the next helper wrap loadImage, passing the builder to a plain function instead of a
 * receiver lambda.
 */
fun ImageView.loadUrl(url: String?, options: (RequestBuilder<Drawable>) -> Unit = {}) =
    loadImage(this, url) { options(this) }

fun ImageView.loadImageInto(url: String?, deliveryConfigurator: (RequestBuilder<Drawable>) -> Unit = {}) =
    loadImage(this, url) { deliveryConfigurator(this) }

fun ImageView.loadInto(url: String?, configure: RequestBuilder<Drawable>.() -> Unit = {}) =
    loadImage(this, url, configure)

/**
 * Sets the Glide transformation that matches an ImageView scale type.
 */
fun RequestBuilder<Drawable>.applyScaleType(scaleType: ImageView.ScaleType): RequestBuilder<Drawable> =
    when (scaleType) {
        // Scale types with no Glide match, such as FIT_XY, leave the builder unchanged.
        ImageView.ScaleType.CENTER_CROP -> centerCrop()
        ImageView.ScaleType.CENTER_INSIDE -> centerInside()
        ImageView.ScaleType.FIT_CENTER -> fitCenter()
        else -> this
    }
