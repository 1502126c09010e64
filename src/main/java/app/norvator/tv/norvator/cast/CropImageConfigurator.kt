/*
 * Supplies a Glide request setup that always crops the image to fill the view and, when asked,
 * also blurs and further transforms it.
 */
package app.norvator.tv.norvator.cast

import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.norvator.tv.norvator.ds.glide.CropTransformation
import app.norvator.tv.norvator.ds.glide.ImageTransformation
import app.norvator.tv.norvator.ds.glide.applyScaleType
import com.bumptech.glide.RequestBuilder

internal class CropImageConfigurator(private val withTransform: Boolean) : Function1<RequestBuilder<Drawable>, Unit> {
    override fun invoke(builder: RequestBuilder<Drawable>) {
        builder.applyScaleType(ImageView.ScaleType.CENTER_CROP)
        if (withTransform) {
            // Applied in order: a blur of radius 40, then ImageTransformation, then
            // CropTransformation.
            builder.transform(jp.wasabeef.glide.transformations.BlurTransformation(40), ImageTransformation(), CropTransformation())
            // With transforms applied, no placeholder drawable is shown while the image loads.
            builder.placeholder(null as Drawable?)
        }
    }
}
