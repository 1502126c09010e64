package app.norvator.tv.norvator.common.viewmodel

import androidx.lifecycle.ViewModelStore

/**
 * View-model stores that outlive one screen, by name; a screen registers its store to share it.
 */
class ViewStore {
    private val stores = HashMap<String, ViewModelStore>()

    fun registerStore(name: String, store: ViewModelStore) {
        stores[name] = store
    }

    fun store(name: String): ViewModelStore? = stores[name]
}
