/*
 * oldItem is typed Any, so each implementation must check its type itself.
 */
package app.norvator.tv.norvator.model.utils

import android.os.Bundle

/**
 * A list item that describes how it changed against an older version of itself.
 */
interface Diffable {
    fun diffToBundle(oldItem: Any): Bundle?
}
