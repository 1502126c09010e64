/*
 * Answers screen questions from resources and the configuration at call time, and works out grid
 * column counts.
 */
package app.norvator.tv.norvator.common.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import app.norvator.tv.norvator.poster.layout.GridLayout
import nl.wellaria.tnd.R
import kotlin.math.max

/**
 * Facts about the screen the app shows on.
 */
object DisplayUtils {

    /** How text is laid out on this screen. */
    data class DisplayOptions(val isTablet: Boolean, val isLandscape: Boolean)

    /**
     * Reads the R.bool.is_tablet resource, so the answer comes from whichever resource variant
     * applies to the device.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.getBoolean(R.bool.is_tablet)

    @JvmStatic
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Masks out the night bits of uiMode; UI_MODE_NIGHT_UNDEFINED counts as not dark.
     */
    @JvmStatic
    fun isDarkMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    @JvmStatic
    fun getDisplayOptions(context: Context) = DisplayOptions(isTablet(context), isLandscape(context))

    /** The device, as analytics reports it. */
    @JvmStatic
    fun deviceInfo(context: Context): String =
        "${Build.MANUFACTURER} ${Build.MODEL}; Android ${Build.VERSION.RELEASE}; ${if (isTablet(context)) "tablet" else "phone"}"

    /**
     * How many posters of about [recommendedWidth] pixels fit in [width]; landscape posters take
     * twice the width of portrait ones. At least one.
     */
    @JvmStatic
    fun spanCount(context: Context, width: Int, recommendedWidth: Int, posterType: GridLayout?): Int {
        // Guards the division below; a zero or negative width gives one column.
        if (recommendedWidth <= 0) return 1
        // A null posterType counts as portrait. The context is not used.
        val posterWidth = if (posterType == GridLayout.LANDSCAPE_GRID) recommendedWidth * 2 else recommendedWidth
        // Integer division rounds down. Width 1080 with 300-pixel posters gives 3 portrait
        // columns, or 1 landscape column at 600 each; width 200 gives 0, which is raised to 1.
        return max(1, width / posterWidth)
    }
}
