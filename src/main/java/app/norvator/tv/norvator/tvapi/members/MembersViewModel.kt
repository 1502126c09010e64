/*
 * Loads the household's members through the TV API in viewModelScope, once at creation and again
 * on each load call. It publishes either the list or an error text through LiveData. The members
 * screen sets mode from its intent action and asks handleBackPressed whether back must be
 * swallowed. choose forwards a member's id to the session manager. The consent callbacks only log
 * an analytics event named members_consent with the outcome as its value.
 */
package app.norvator.tv.norvator.tvapi.members

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.common.AuthState
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.tvapi.ViewModelContract
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.launch

/**
 * The household's members (profiles): who may be chosen, whether one is being edited, and the
 * mode the members screen is in (choosing, or choosing because it must).
 */
class MembersViewModel(dataProvider: DataProvider) : ViewModelContract(dataProvider) {

    val members = MutableLiveData<List<Member>>()
    val mode = MutableLiveData(MODE_CHOOSE)
    /**
     * Exposed read-only; load casts it back to MutableLiveData to write it.
     */
    val errorMessage: LiveData<String> = MutableLiveData()
    val gdprDialogRequested: LiveData<Unit> = MutableLiveData()
    private val relogins = PublishSubject.create<Unit>()

    /** Fires when the member choice must be made again after a new login. */
    val reloginEvents: Observable<Unit> = relogins

    var isEditing = false

    init {
        // The members are requested as soon as the view model exists, and load can be called again
        // to refresh them.
        load()
    }

    fun load() {
        viewModelScope.launch {
            // A result that is neither a success nor a TV API error yields an empty message, so
            // observers still hear that loading failed.
            when (val result = dataProvider().tvApi().getMembers()) {
                is SuccessResult -> members.value = result.data
                is NorvatorErrorResult -> (errorMessage as MutableLiveData).value = result.error.message
                else -> (errorMessage as MutableLiveData).value = ""
            }
        }
    }

    /** The mode for a request: 0 is the forced choice after login, anything else a plain choice. */
    fun resolveMode(request: Int): Int = if (request == 0) MODE_FORCED else MODE_CHOOSE

    fun onIntentAction(action: String?) {
        // A null action, or any action other than the forced one, falls back to the plain choice.
        mode.value = if (action == MembersActivity.ACTION_CHOOSE_MEMBER_FORCED) MODE_FORCED else MODE_CHOOSE
    }

    /** Back while the choice is forced is taken here: a member must be chosen. */
    fun handleBackPressed(): Boolean = mode.value == MODE_FORCED

    /** Makes [member] the session's profile. */
    fun choose(member: Member) = dataProvider().sessionManager().selectProfile(member.id)

    fun onConsentGiven() = dataProvider().analytics().logEvent("members_consent", "accepted")

    fun onConsentRejected() = dataProvider().analytics().logEvent("members_consent", "rejected")

    /**
     * The logged value comes from the AuthState's own analytics label.
     */
    fun onGdprDialogResult(state: AuthState) = dataProvider().analytics().logEvent("members_consent", state.analyticsLabel())

    companion object {
        const val MODE_CHOOSE = 0
        const val MODE_FORCED = 1
    }
}
