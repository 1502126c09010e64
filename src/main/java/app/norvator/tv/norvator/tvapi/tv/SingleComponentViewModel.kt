package app.norvator.tv.norvator.tvapi.tv

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.tvapi.ViewModelContract

/**
 * The view model of a component shown on its own screen.
 */
class SingleComponentViewModel(dataProvider: DataProvider) : ViewModelContract(dataProvider)
