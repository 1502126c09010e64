/*
 * A singleton map from names to view-model stores.
 */
package app.norvator.tv.norvator.common.viewmodel

import androidx.lifecycle.ViewModelStore
import javax.inject.Inject
import javax.inject.Singleton

/**
 * View-model stores that outlive one screen, by name; a screen registers its store to share it.
 */
@Singleton
class ViewStore @Inject constructor() {
    private val stores = HashMap<String, ViewModelStore>()

    fun registerStore(name: String, store: ViewModelStore) {
        // Registering a name that already exists replaces the earlier store.
        stores[name] = store
    }

    /**
     * Null for a name that was never registered.
     */
    fun store(name: String): ViewModelStore? = stores[name]
}
