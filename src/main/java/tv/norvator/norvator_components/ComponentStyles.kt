/*
 * Re-exports the components' styleable attributes through one object. The @JvmField arrays and
 * const indices let Java read them as plain static fields.
 */
package tv.norvator.norvator_components

import nl.wellaria.tnd.R

/**
 * Styleable arrays and indices of the components, as declared in res/values/attrs.xml.
 */
object ComponentStyles {
    @JvmField val FontImageView: IntArray = R.styleable.FontImageView
    const val FontImageView_iconCode = R.styleable.FontImageView_iconCode
    const val FontImageView_iconSize = R.styleable.FontImageView_iconSize
    @JvmField val PrefixEditText: IntArray = R.styleable.PrefixEditText
}
