/*
 * Hosts MembersFragment in fragment_container and drives it through MembersViewModel. onCreate
 * locks portrait on phones and handles the first relogin event by forcing the member-choice action
 * and showing the fragment again. It adds the fragment and forwards the intent action only when
 * the container is empty. It observes mode, error messages and GDPR dialog requests. Errors appear
 * as a snackbar raised by the bottom inset that the insets listener captures. While the fragment
 * is shown, back presses go to the view model first, and returnMemberId reports the chosen id as
 * the OK result.
 */
package app.norvator.tv.norvator.tvapi.members

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.AuthState
import app.norvator.tv.norvator.common.DialogsFactory
import app.norvator.tv.norvator.common.ViewHelpers
import app.norvator.tv.norvator.gdpr.GdprConfigureActivity
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import app.norvator.tv.norvator.tvapi.BaseDetailsActivity
import app.norvator.tv.norvator.tvapi.view.CastButton
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import nl.wellaria.tnd.R

class MembersActivity : BaseDetailsActivity<MembersViewModel>(), TrackedScreen {
    private var mode: Int = 0
    private var translationY: Float = 0f

    /**
     * Used as the error handler of the relogin subscription, so an error there is printed rather
     * than left unhandled.
     */
    private class PrintStackTraceConsumer<T : Throwable> : Consumer<T> {
        override fun accept(t: T) {
            t.printStackTrace()
        }
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<View>(R.id.rootView).windowToken, 0)
    }

    private fun observeGdprDialog() {
        // Each request opens a new consent dialog. Giving consent and rejecting it go to the view
        // model, while configuring opens GdprConfigureActivity with a popup back button under
        // REQUEST_CODE_GDPR.
        viewModel.gdprDialogRequested.observe(this, Observer {
            val disposable: Disposable = DialogsFactory.showConsentDialog(this)
                .subscribe(Consumer<AuthState> { authState ->
                    when (authState) {
                        is AuthState.AuthStateKind -> viewModel.onConsentGiven()

                        is AuthState.ConsentRejected -> viewModel.onConsentRejected()

                        is AuthState.ConfigureRequested ->
                            this@MembersActivity.startActivityForResult(
                                GdprConfigureActivity.createIntent(
                                    this,
                                    GdprConfigureActivity.BackButtonType.POPUP
                                ), REQUEST_CODE_GDPR
                            )
                    }

                    // This runs for every state, after the branch for that state.
                    viewModel.onGdprDialogResult(authState)
                }, Consumer<Throwable> { e ->
                    Log.e(
                        this@MembersActivity.javaClass.simpleName,
                        "There was an error showing GDPR dialog",
                        e
                    )
                })

            disposables.add(disposable)
        })
    }

    private fun lockPortraitOnPhone() {
        if (!resources.getBoolean(R.bool.is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Back presses are checked in order while MembersFragment is in the container: leaving edit
     * mode comes first, then the view model's own handling, and only then the default back
     * behaviour.
     */
    override fun onBackPressed() {
        val isFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) is MembersFragment

        if (isFragment && viewModel.isEditing) {
            viewModel.isEditing = false
            return
        }
        if (isFragment && viewModel.handleBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    override fun getScreenName(): String = ""


    override fun getCastButton(): CastButton = findViewById(R.id.cast_button)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_members)

        super.onCreate(savedInstanceState)

        lockPortraitOnPhone()

        val relogin = CompositeDisposable()
        // relogin holds only this subscription. Disposing it inside the handler stops later relogin
        // events.
        val disposable = viewModel.reloginEvents.subscribe(
            Consumer<Unit> {
                // Rewriting the activity's intent means any later reading of intent.action sees
                // the forced member choice.
                intent.action = ACTION_CHOOSE_MEMBER_FORCED
                // postValue delivers the new mode on the main thread later, not during this call.
                viewModel.mode.postValue(viewModel.resolveMode(0))
                MembersFragment
                    .show(supportFragmentManager, R.id.fragment_container)

                // Only the first relogin event is handled
                relogin.dispose()
            },
            PrintStackTraceConsumer()
        )

        disposable.addTo(relogin)
        // It ends with this screen too, so no event reaches a destroyed one
        disposables.add(relogin)

        // Keeps a copy of the latest mode in the activity's field.
        viewModel.mode.observe(this, Observer { newMode -> mode = newMode })

        // After recreation the fragment manager has already restored the fragment, so this check
        // prevents adding it twice and replaying the intent action.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            MembersFragment.show(supportFragmentManager, R.id.fragment_container)
            viewModel.onIntentAction(intent.action)
        }
        viewModel.errorMessage.observe(this, Observer { message -> onErrorMessage(message) })

        val rootView = findViewById<View>(R.id.rootView)
        ViewHelpers.setOnApplyWindowInsetsListener(rootView, OnApplyWindowInsetsListener { _, insets ->
            translationY = (insets.systemWindowInsetBottom + insets.stableInsetBottom).toFloat()
            insets
        })
        initViews()

        observeGdprDialog()
    }

    private fun onErrorMessage(message: String) {
        hideKeyboard()

        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.rootView)

        DialogsFactory
            .showSnackbarWithOffset(coordinatorLayout, message.takeIf { it.isNotBlank() } ?: getString(R.string.server_went_wrong), translationY)
    }

    /**
     * Only sets the result with the id under ID_KEY; the activity is not finished here.
     */
    fun returnMemberId(memberId: String) {
        val intent = Intent().apply { putExtra(ID_KEY, memberId) }
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * The view model is created through the application's shared factory.
     */
    override fun createViewModel() = ViewModelProvider(
        this,
        ExApplication.viewModelFactory)
        .get(MembersViewModel::class.java)

    companion object {
        const val ACTION_CHOOSE_MEMBER_FORCED = "ACTION_CHOOSE_MEMBER_FORCED"
        const val ID_KEY = "id_key"
        private const val REQUEST_CODE_GDPR = 3
    }
}
