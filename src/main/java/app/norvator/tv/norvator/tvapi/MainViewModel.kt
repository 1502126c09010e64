/*
 * Loads the device profile once, when the view model is created, and turns the result into
 * LiveData for the home screen. A successful load feeds the app config and the translation labels,
 * then publishes the navigation data and the members flag, and may start the consent check. Only
 * then does it run the runnables queued by runWhenReady. An error result becomes an error view
 * state, and ready stays false. Accepting or rejecting consent gives every provisioned consent
 * option the same answer and logs an analytics event.
 */
package app.norvator.tv.norvator.tvapi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.gdpr.GdprViewModel
import app.norvator.tv.norvator.model.tvapi.DeviceProfile
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.ViewState
import kotlinx.coroutines.launch

/**
 * The home screen's state: the navigation of the device profile, the selected tab, the consent
 * question and whether household members are in use.
 */
class MainViewModel(dataProvider: DataProvider) : ViewModelContract(dataProvider) {

    /** What the home screen's navigation is built from. */
    data class NavigationData(val isLoggedIn: Boolean, val deviceProfile: DeviceProfile)

    /**
     * Stays empty until the profile request finishes, then holds Populated or one of the two error
     * states.
     */
    private val navigation = MutableLiveData<ViewState<NavigationData>>()
    private val membersEnabled = MutableLiveData<Boolean>()
    private val gdprDialog = MutableLiveData<Unit>()
    private val avatar = MutableLiveData<String>()
    /**
     * Plain field, not LiveData: the screen reads it back after a rebuild instead of observing it.
     */
    private var selected = 0
    /**
     * Runnables handed to runWhenReady before the profile loaded, in the order they came.
     */
    private val pending = mutableListOf<Runnable>()
    /**
     * Set only by a successful profile load.
     */
    private var ready = false

    /**
     * Starts at construction, so the request is under way before any screen observes the state.
     */
    init {
        loadDeviceProfile()
    }

    private fun loadDeviceProfile() {
        // viewModelScope runs on the main dispatcher, so the LiveData values can be set directly.
        viewModelScope.launch {
            val api = dataProvider().tvApi()
            when (val result = api.getDeviceProfile()) {
                is SuccessResult -> {
                    val profile = result.data
                    ExApplication.onConfigReceived(profile.agamaConfig)
                    // Awaited before the navigation is published, so the labels are set, when the
                    // request succeeds, before observers build the tabs.
                    loadTranslations(profile)
                    // isLoggedIn is the session's state at the moment the profile arrives.
                    navigation.value = ViewState.Populated(NavigationData(dataProvider().session().isActive(), profile))
                    membersEnabled.value = profile.areMembersEnabled
                    // A null system, parameters or flag counts as off.
                    if (profile.system?.parameters?.isConsentEnabled == true) askConsentUnlessAnswered()
                    // ready is set before the queue runs, so a runnable that calls runWhenReady
                    // runs at once instead of being added to the list being run; the copy keeps
                    // iteration independent of the clear that follows.
                    ready = true
                    pending.toList().forEach { it.run() }
                    pending.clear()
                }
                is NorvatorErrorResult -> navigation.value = ViewState.NorvatorError(result.error)
                is ErrorResult -> navigation.value = ViewState.ThrowableError(result.throwable)
            }
        }
    }

    private suspend fun loadTranslations(profile: DeviceProfile) {
        // Only the first available language is loaded; with none, or with a failed request, the
        // labels are left as they were.
        val language = profile.translation.availableCodes.firstOrNull() ?: return
        (dataProvider().tvApi().getTranslations(language) as? SuccessResult)?.let { dataProvider().translator().setLabels(it.data) }
    }

    fun navigationState(): LiveData<ViewState<NavigationData>> = navigation

    fun selectedIndex(): Int = selected

    fun setSelectedIndex(index: Int) {
        selected = index
    }

    fun membersEnabled(): LiveData<Boolean> = membersEnabled

    /** Runs [runnable] once the device profile is loaded. */
    fun runWhenReady(runnable: Runnable) {
        // Called on the main thread like the load itself, so ready and pending are not read and
        // written concurrently.
        if (ready) runnable.run() else pending.add(runnable)
    }

    fun gdprDialogEvent(): LiveData<Unit> = gdprDialog

    /** Asks for consent unless the user answered already; a kept answer is the device's too. */
    private suspend fun askConsentUnlessAnswered() {
        // A failed consent request shows no dialog and keeps nothing.
        val answers = (dataProvider().tvApi().getConsents() as? SuccessResult)?.data ?: return
        // An empty map means no answer yet and fires the dialog event. Otherwise the server's
        // answers are stored on the device.
        if (answers.isEmpty()) gdprDialog.value = Unit else GdprViewModel.keepOnDevice(answers)
    }

    fun acceptGdpr() = answerGdpr(true, "accepted")

    fun rejectGdpr() = answerGdpr(false, "rejected")

    /** Every consent of the provisioning gets the same answer. */
    private fun answerGdpr(allowed: Boolean, label: String) {
        // The analytics label is "accepted" or "rejected" to match the answer.
        dataProvider().analytics().logEvent("consent", label)
        // Every consent option id maps to the same answer, so options "a" and "b" with accept give
        // {a=true, b=true}. Without options in the server params the map is empty.
        GdprViewModel.keep(dataProvider().serverParams().consent?.options.orEmpty().associate { it.id to allowed })
    }

    /** The satisfaction questionnaire's address, when the server sends one. */
    fun csatQuestionnaireUrl(): String? =
        (navigation.value as? ViewState.Populated)?.data?.deviceProfile?.system?.parameters?.csatBaseUrl

    /**
     * Exposed for observers; this class sets no value on it.
     */
    fun avatarUrl(): LiveData<String> = avatar
}
