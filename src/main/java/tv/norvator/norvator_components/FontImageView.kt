package tv.norvator.norvator_components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Implements an [AppCompatImageView] which shows a font icon, selected by its code, as its source.
 */
class FontImageView @JvmOverloads constructor(
		context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Assigning this directly does not redraw; setFontIcon does.
     */
    var iconCode = ""

	// Icon size in pixels; changing it redraws the current icon.
	var iconSize = 0
		set(value) {
			field = value
			if (iconCode.isNotBlank()) {
				setFontIcon(iconCode)
			}
		}

	init {
		context.obtainStyledAttributes(attrs, ComponentStyles.FontImageView).apply {
			try {
				iconCode = getString(ComponentStyles.FontImageView_iconCode) ?: ""
				// Set after iconCode so the setter already sees the code and draws it; a missing
				// size attribute gives 0.
				iconSize = getDimensionPixelSize(ComponentStyles.FontImageView_iconSize, 0)
                setFontIcon(iconCode)
			} finally {
				recycle()
			}
		}
	}

    fun setFontIcon(iconCode: String) {
        this.iconCode = iconCode
        // A blank code is stored but leaves the current drawable in place.
        if (this.iconCode.isNotBlank()) {
            setImageDrawable(DrawableTints.fontIconDrawable(context, iconCode) {
                size(iconSize)
			})
        }
    }

}
