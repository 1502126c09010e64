/*
 * Checks a typed PIN against the account's parental PIN from the TV API and, on a match, adds the
 * channel from the launch extras to the Pick & Mix choice. attachView must come first, since
 * dataProvider is lateinit and verifyPin reads it; then loadExtras, then verifyPin for each PIN
 * typed. Outcomes go back to the view from a main-thread scope.
 */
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
 * Asks for the account's PIN before a Pick & Mix choice changes: the channel in the extras joins
 * the choice.
 */
interface PickMixPinPresenter {
    fun attachView(view: PickMixPinView, dataProvider: DataProvider)
    fun loadExtras(extras: Bundle?)
    fun verifyPin(pin: String)

    companion object {
        /** The id of the channel to add to the choice. */
        const val EXTRA_CHANNEL = "channel"
    }
}

class PickMixPinPresenterImpl : PickMixPinPresenter {
    private var view: PickMixPinView? = null
    private lateinit var dataProvider: DataProvider
    private var channelId: String? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun attachView(view: PickMixPinView, dataProvider: DataProvider) {
        this.view = view
        this.dataProvider = dataProvider
    }

    override fun loadExtras(extras: Bundle?) {
        // A null bundle or a missing extra leaves channelId null.
        channelId = extras?.getString(PickMixPinPresenter.EXTRA_CHANNEL)
        view?.showPinHead()
    }

    /** The PIN must be the account's parental PIN. */
    override fun verifyPin(pin: String) {
        scope.launch {
            // Any result that is neither a success nor a server error shows an empty message.
            when (val result = dataProvider.tvApi().getParentalPin()) {
                is SuccessResult -> if (result.data == pin) pick() else view?.showPinMismatch()
                is NorvatorErrorResult -> view?.showError(result.error.message)
                else -> view?.showError("")
            }
        }
    }

    private suspend fun pick() {
        // With no channelId the result is null, which is not a NorvatorErrorResult, so the flow
        // still notifies and reports success.
        val result = channelId?.let { dataProvider.tvApi().pickChannel(it) }
        if (result is NorvatorErrorResult) {
            view?.showError(result.error.message)
            return
        }
        // pickMix listeners hear of the change before the view is told the PIN was right.
        dataProvider.pickMix.notifyChanged()
        view?.onPinVerified()
    }
}
