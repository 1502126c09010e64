/*
 * Every type gets a new ComponentFragment without arguments; callers must set the arguments, or
 * the page stays empty.
 */
package app.norvator.tv.norvator.tvapi

import androidx.fragment.app.Fragment
import app.norvator.tv.norvator.model.tvapi.ComponentType

/**
 * The fragment that shows a component of the given type.
 */
object ComponentFragmentFactory {
    fun createFragment(type: ComponentType): Fragment = ComponentFragment()
}
