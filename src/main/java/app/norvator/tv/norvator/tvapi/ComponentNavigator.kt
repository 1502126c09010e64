/*
 * Builds a page fragment for a navigation or fullscreen component and swaps it into a fragment
 * container. Both navigate overloads go through show. show picks the fragment class from the main
 * component's type, passes the component and an optional parent as arguments, and replaces the
 * container without a back-stack entry. showFullscreen passes the caller's extras plus the
 * fullscreen keys instead. It can reuse a fragment it is given, attaches shared-element
 * transitions and pushes a back-stack entry named after the component id, so Back returns to the
 * page underneath.
 */
package app.norvator.tv.norvator.tvapi

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import nl.wellaria.tnd.R

/**
 * Shows the home screen's pages in its fragment container.
 */
object ComponentNavigator {

    /** Shows [component]'s page; [id] names the top component to open, when there is one. */
    fun navigate(fragmentManager: FragmentManager, component: NavigationComponent, id: String?) {
        // A non-null id picks the top component with that id, so id "b" with top components "a"
        // and "b" shows "b". A null id, or an id that matches none of them, shows the component
        // itself.
        val shown = id?.let { wanted -> component.topComponents.firstOrNull { it.id == wanted } } ?: component
        show(fragmentManager, shown, R.id.fragment_container)
    }

    /** Shows [component], one of [parent]'s top components, under [parent]'s tabs. */
    fun navigate(
        fragmentManager: FragmentManager,
        parent: NavigationComponent,
        id: String?,
        component: NavigationComponent,
        topComponents: List<NavigationComponent>
    ) = show(fragmentManager, component, R.id.fragment_container, parent)

    /**
     * Shows a page of its own above the navigation; [fullscreen] hides the bottom navigation.
     */
    fun showFullscreen(
        fragmentManager: FragmentManager,
        component: FullscreenComponent,
        sharedViews: List<View>,
        extras: Bundle,
        fullscreen: Boolean,
        newFragment: Fragment?,
        containerId: Int
    ) {
        // A fragment passed by the caller is used as is; otherwise one is created for the
        // fullscreen component's type.
        val fragment = newFragment ?: ComponentFragmentFactory.createFragment(component.type)
        // Bundle(extras) copies the caller's bundle, so the keys added here don't change it, and
        // ARG_COMPONENT is set to null even when the extras held one.
        fragment.arguments = Bundle(extras).apply {
            putParcelable(ComponentFragment.ARG_COMPONENT, null)
            putString(KEY_FULLSCREEN_ID, component.id)
            putBoolean(KEY_IS_FULLSCREEN, fullscreen)
        }
        val transaction = fragmentManager.beginTransaction()
        // Views without a transition name are skipped, because a shared element needs that name to
        // match in the new fragment.
        sharedViews.forEach { view -> view.transitionName?.let { transaction.addSharedElement(view, it) } }
        // A containerId of 0 falls back to the main fragment container.
        transaction.replace(if (containerId != 0) containerId else R.id.fragment_container, fragment).addToBackStack(component.id).commit()
    }

    /**
     * parent stays null for the first navigate and is the tab owner for the second; the fragment
     * reads both from its arguments.
     */
    private fun show(fragmentManager: FragmentManager, component: NavigationComponent, containerId: Int, parent: NavigationComponent? = null) {
        val fragment = ComponentFragmentFactory.createFragment(component.mainComponent.type).apply {
            arguments = Bundle().apply {
                putParcelable(ComponentFragment.ARG_COMPONENT, component)
                putParcelable(ComponentFragment.ARG_PARENT, parent)
            }
        }
        // Nothing is added to the back stack, so Back does not step through earlier pages.
        fragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }

    /**
     * Argument keys read by the fullscreen fragment, paired with KEY_FULLSCREEN_ID.
     */
    const val KEY_IS_FULLSCREEN = "key_is_fullscreen"
    const val KEY_FULLSCREEN_ID = "key_fullscreen_id"
}
