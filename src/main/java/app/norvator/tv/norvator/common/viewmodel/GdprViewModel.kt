package app.norvator.tv.norvator.common.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.norvator.tv.norvator.ExApplication

/**
 * The app's view-model factory: builds a view model with the app's data provider when its class
 * takes one, else with its no-argument constructor.
 */
class GdprViewModel : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val dataProviderConstructor = modelClass.constructors.firstOrNull {
            it.parameterTypes.size == 1 && it.parameterTypes[0].isInstance(ExApplication.dataProvider)
        }
        @Suppress("UNCHECKED_CAST")
        return (dataProviderConstructor?.newInstance(ExApplication.dataProvider) ?: modelClass.newInstance()) as T
    }
}
