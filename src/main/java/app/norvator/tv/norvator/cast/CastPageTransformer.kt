/*
 * Scales pages down to 80% and fades them to half opacity as they move one page away from the
 * center, capped beyond that. For example, position 0.5 gives scale 0.9 and alpha 0.75.
 */
package app.norvator.tv.norvator.cast

import android.content.Context
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * Shrinks and fades the pages beside the current one.
 */
class CastPageTransformer(context: Context) : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val scale = 1f - 0.2f * abs(position).coerceAtMost(1f)
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 1f - 0.5f * abs(position).coerceAtMost(1f)
    }
}
