/*
 * Supplies the two lambdas a ViewModelLazy needs: the activity's store and the app's factory.
 */
package app.norvator.tv.norvator.common

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.norvator.tv.norvator.ExApplication

/**
 * Hands a ViewModelLazy the store of [activity].
 */
class ActivityStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    /**
     * Read on each call, so the lazy gets the store only when it is first accessed.
     */
    override fun invoke(): ViewModelStore = activity.viewModelStore
}

/**
 * The lambda reads ExApplication.viewModelFactory each time it runs.
 */
object ViewModelFactories {
    /** The app's view-model factory, for a ViewModelLazy. */
    val factory: () -> ViewModelProvider.Factory = { ExApplication.viewModelFactory }
}
