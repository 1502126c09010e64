/*
 * Creates view models either by a special case or by reflection over their public constructors.
 */
package app.norvator.tv.norvator.common.viewmodel

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.rent.VodDetailsFetcher
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsViewModel

/**
 * The app's view-model factory: builds a view model with the app's data provider when its class
 * takes one, the details view model with its services, else with its no-argument constructor.
 */
class AppViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This view model needs several services, so it is built by hand before the reflective
        // path is tried.
        if (modelClass == TvApiDetailsViewModel::class.java) {
            val app = ExApplication.component.appContext()
            @Suppress("UNCHECKED_CAST")
            return TvApiDetailsViewModel(ExApplication.dataProvider, ExApplication.component.translator(),
                NotificationManagerCompat.from(app), VodDetailsFetcher()) as T
        }
        // Picks the first public one-argument constructor whose parameter type accepts the app's
        // data provider, for example a constructor taking a DataProvider.
        val dataProviderConstructor = modelClass.constructors.firstOrNull {
            it.parameterTypes.size == 1 && it.parameterTypes[0].isInstance(ExApplication.dataProvider)
        }
        @Suppress("UNCHECKED_CAST")
        return (dataProviderConstructor?.newInstance(ExApplication.dataProvider) ?: modelClass.newInstance()) as T
    }
}
