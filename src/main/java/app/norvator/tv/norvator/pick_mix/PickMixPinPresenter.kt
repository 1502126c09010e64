package app.norvator.tv.norvator.pick_mix

import android.os.Bundle
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Asks for the account's PIN before a Pick & Mix choice changes.
 */
interface PickMixPinPresenter {
    fun attachView(view: PickMixPinView, dataProvider: DataProvider)
    fun loadExtras(extras: Bundle?)
    fun verifyPin(pin: String)
}

class PickMixPinPresenterImpl : PickMixPinPresenter {
    private var view: PickMixPinView? = null
    private lateinit var dataProvider: DataProvider
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun attachView(view: PickMixPinView, dataProvider: DataProvider) {
        this.view = view
        this.dataProvider = dataProvider
    }

    override fun loadExtras(extras: Bundle?) {
        view?.showPinHead()
    }

    /** The PIN must be the account's parental PIN. */
    override fun verifyPin(pin: String) {
        scope.launch {
            when (val result = dataProvider.tvApi().getParentalPin()) {
                is SuccessResult -> if (result.data == pin) view?.onPinVerified() else view?.showPinMismatch()
                is NorvatorErrorResult -> view?.showError(result.error.message)
                else -> view?.showError("")
            }
        }
    }
}
