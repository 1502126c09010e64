/*
 * The two PorterDuff modes that DrawableTints.tint accepts, with SRC_IN as its default.
 */
package tv.norvator.norvator_components

import android.graphics.PorterDuff

/**
 * How a tint colour is laid over a drawable.
 */
enum class TintModes(val mode: PorterDuff.Mode) {
    SRC_IN(PorterDuff.Mode.SRC_IN),
    MULTIPLY(PorterDuff.Mode.MULTIPLY)
}
