/*
 * True only with two or more back stack entries; a single entry gives false.
 */
package app.norvator.tv.norvator.gdpr

import androidx.fragment.app.FragmentManager

object FragmentStackUtils {
    /** Whether a fragment is on the back stack besides the first one. */
    fun hasFragmentOnStack(fragmentManager: FragmentManager): Boolean = fragmentManager.backStackEntryCount > 1
}
