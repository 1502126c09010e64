/*
 * Defines the base of the TV API view models. Each one holds its DataProvider and a
 * CompositeDisposable for Rx subscriptions, cleared when the ViewModel is cleared. Each also reads
 * the app-wide Cast state from the application component. The derived properties reduce that state
 * to a casting check and a connected check, and treat a missing value as unavailable.
 */
package app.norvator.tv.norvator.tvapi

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.playback.cast.CastState
import io.reactivex.disposables.CompositeDisposable

/**
 * A screen's view model that can follow the Cast session.
 */
interface CastViewModel {
    val castStateLiveData: LiveData<CastState>
}

/**
 * Base of the TV API screens' view models: the data provider, the subscriptions that end with the
 * view model, and the Cast state.
 */
abstract class ViewModelContract(private val dataProvider: DataProvider) : ViewModel(), CastViewModel {

    /**
     * Subscriptions added here live exactly as long as the view model.
     */
    private val disposables = CompositeDisposable()

    fun dataProvider(): DataProvider = dataProvider

    /** The subscriptions disposed of with the view model. */
    fun disposables(): CompositeDisposable = disposables

    /**
     * Read once at construction from the application component's cast controller.
     */
    override val castStateLiveData: LiveData<CastState> = ExApplication.component.castController().castState

    /**
     * LiveData holds no value until one is set, so this falls back to STATE_UNAVAILABLE.
     */
    val castState: CastState get() = castStateLiveData.value ?: CastState.STATE_UNAVAILABLE

    /** Something plays on a Cast device. */
    val isCastingActive: Boolean get() = castState == CastState.STATE_CASTING

    /** A Cast device is connected, playing or not. */
    val isCastActive: Boolean get() = castState == CastState.STATE_CONNECTED || isCastingActive

    override fun onCleared() {
        // clear disposes every subscription added through disposables().
        disposables.clear()
    }
}
