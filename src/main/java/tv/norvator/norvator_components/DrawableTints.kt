/*
 * Builds icon drawables from font-icon codes and tints drawables. getTintedDrawable makes two
 * FontIconDrawables through fontIconDrawable, one for the normal state and one for the selected or
 * checked state, and puts them in a StateListDrawable. TintedIcon collects the optional selected
 * code inside the configure block before the drawables are made.
 */
package tv.norvator.norvator_components

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

object DrawableTints {

    /**
     * A drawable of the icon font's glyph [iconCode], set up by [configure].
     */
    fun fontIconDrawable(context: Context, iconCode: String, configure: FontIconDrawable.() -> Unit = {}): Drawable =
        FontIconDrawable(context, iconCode).apply(configure)

    /**
     * Tints the drawable in place and returns it.
     */
    fun tint(drawable: Drawable, @ColorInt color: Int, mode: TintModes = TintModes.SRC_IN): Drawable {
        // mutate() comes first so the tint does not spread to other drawables that share the same
        // constant state. The result may be a wrapper rather than the drawable passed in, so
        // callers must use the returned drawable.
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, color)
        DrawableCompat.setTintMode(wrapped, mode.mode)
        return wrapped
    }
}

/**
 * Builds a tab icon from the icon font: [iconCode] normally, the one set with selectedIcon when
 * the tab is selected or checked.
 */
fun Context.getTintedDrawable(iconCode: String, configure: TintedIcon.() -> Unit = {}): Drawable {
    // configure runs before the drawables are made, so selectedIcon must be called inside it.
    // Without it, both states use iconCode.
    val icon = TintedIcon(iconCode).apply(configure)
    val normal = DrawableTints.fontIconDrawable(this, icon.iconCode)
    val selected = DrawableTints.fontIconDrawable(this, icon.selectedIconCode ?: icon.iconCode)
    return StateListDrawable().apply {
        // A StateListDrawable uses the first state that matches, so checked and selected come
        // before the empty catch-all state, which must stay last.
        addState(intArrayOf(android.R.attr.state_checked), selected)
        addState(intArrayOf(android.R.attr.state_selected), selected)
        addState(intArrayOf(), normal)
    }
}

/**
 * selectedIconCode has a private setter, so it changes only through selectedIcon.
 */
class TintedIcon(val iconCode: String) {
    var selectedIconCode: String? = null
        private set

    fun selectedIcon(code: String) {
        selectedIconCode = code
    }
}
