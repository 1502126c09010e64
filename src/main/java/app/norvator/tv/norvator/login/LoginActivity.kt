/*
 * Hosts the login flow. Launch-mode extras set by the companion helpers are read in onCreate and
 * passed to an injected presenter, which then drives this activity through the LoginView
 * callbacks: listing login types, showing registered devices, confirmation dialogs and sub-screens
 * started for a result. Injection has to finish before handleIntentExtras runs, because that
 * method calls the presenter at once. Loading and device-removal visibility share the state kept
 * by updateLoadingState, and activity results are handed back to the presenter.
 */
package app.norvator.tv.norvator.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.common.DialogsFactory
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.ds.models.logged_device.ULoggedDevice
import app.norvator.tv.norvator.login.freeRegistration.FreeRegistrationDialog
import app.norvator.tv.norvator.fcm.MyFirebaseMessagingService
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.login.actions.LoginActions
import app.norvator.tv.norvator.login.actions.LoginActivityActions
import app.norvator.tv.norvator.login.di.LoginModule
import app.norvator.tv.norvator.model.login.FreeRegistrationResponse
import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.stb.selection.StbSelectionActivity
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import app.norvator.tv.norvator.tvapi.TvApiClient
import app.norvator.tv.norvator.tvapi.members.MembersActivity
import app.norvator.tv.norvator.devices.DeviceListAdapter
import java.util.Collections
import javax.inject.Inject
import nl.wellaria.tnd.R

class LoginActivity : BaseActivity(), LoginView, TrackedScreen {

    /**
     * Set by the inject call in onCreate; using it before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: LoginPresenter
    /**
     * Together with showRemoveDevices, this holds the last shown state, so updateLoadingState can
     * change one flag and keep the other.
     */
    private var isLoading: Boolean = false
    private var loginOrLogout: Boolean = false
    private var reLogin: Boolean = false
    private var showRemoveDevices: Boolean = false
    private val loginRouter = LoginRouter()
    /**
     * Replaced from the intent on every onCreate, and cleared by startLoginType before a login
     * screen is launched.
     */
    private var isLoginAtStart = true

    /**
     * These callbacks are handed to LoginModule. A received pair hash is handled here exactly like
     * an error: result cancelled, toast shown, login restarted.
     */
    private val loginActions: LoginActions = object : LoginActivityActions(this) {

        override fun setLoading(loading: Boolean) {
            updateLoadingState(loading)
        }

        override fun showError() {
            setResult(Activity.RESULT_CANCELED)
            Toast.makeText(this@LoginActivity, R.string.pg_server_error, Toast.LENGTH_SHORT).show()
            presenter.startLogin()
        }

        override fun onDismiss() {
            // Dismissal restarts login with both state flags false.
            presenter.startLoginWithState(false, false)
        }

        override fun onPairHashReceived(pairHash: PairHash) {
            showError()
        }
    }

    private fun handleIntentExtras() {
        // Comparing with == true makes a missing or non-Boolean extra count as false.
        setLoginAtStart(intent.hasExtra(IS_LOGIN_AT_START) && intent.extras?.get(IS_LOGIN_AT_START) == true)
        loginOrLogout = intent.hasExtra(IS_LOGOUT_AND_LOGIN) && intent.extras?.get(IS_LOGOUT_AND_LOGIN) == true
        setReLogin(intent.extras?.get(SHOULD_ONLY_RE_LOGIN) == true)
        val isBackgroundLogin = intent.extras?.get(LOGIN_BACK_FROM_BACKGROUND) == true

        // A plain start happens only when no flag is set. Otherwise, for example, a re-login alone
        // gives startLoginWithState(false, false), and a background return gives (true, true).
        if (!shouldLoginAtStart() && !isReLogin() && !isBackgroundLogin) {
            presenter.startLogin()
        } else {
            presenter.startLoginWithState(shouldLoginAtStart() || isBackgroundLogin, isBackgroundLogin)
        }
    }

    @Suppress("DEPRECATION")
    private fun applyImmersiveUi() {
        // These flags let content draw behind the status bar while keeping the layout stable;
        // statusBarColor exists only from API 21, hence the version check.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    override fun onSessionUpdated(loggedIn: Boolean) {
        // The API client is reset on every session change, login and logout alike.
        TvApiClient.reset()

        val dataProvider = ExApplication.accessor.dataProvider
        val analyticsTracker = dataProvider.analytics()
        if (loggedIn) {
            ExApplication.onLoginCompleted()
            val permissionManager = dataProvider.permissionManager()
            analyticsTracker.trackUser(permissionManager.userId)
        } else {
            analyticsTracker.reset()
        }
    }

    fun setLoginAtStart(isLoginAtStart: Boolean) {
        this.isLoginAtStart = isLoginAtStart
    }

    fun setReLogin(reLogin: Boolean) {
        this.reLogin = reLogin
    }

    override fun isReLogin(): Boolean {
        return reLogin
    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from the members, STB and login screens started here go to the presenter.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyImmersiveUi()

        setContentView(R.layout.login_activity_layout)

        // Builds a subcomponent from this activity, its actions, screenDependencies and
        // lifecycleScope, then fills the @Inject fields.
        ExApplication.accessor.component
            .plus(LoginModule(this, loginActions, screenDependencies, lifecycleScope))
            .inject(this)

        handleIntentExtras()
    }

    override fun onDestroy() {
        // Detaches the layout manager set in showDevices before the view is torn down.
        findViewById<RecyclerView>(ViewIds.listDevices).layoutManager = null
        super.onDestroy()
    }

    override fun shouldLoginAtStart(): Boolean {
        return this.isLoginAtStart
    }

    override fun openMembers() {
        val membersIntent = Intent(this@LoginActivity, MembersActivity::class.java)
        // The action string is passed as it is, for MembersActivity to read; its result returns
        // under MEMBERS_ACTIVITY.
        membersIntent.action = "ACTION_CHOOSE_MEMBER_FORCED"
        startActivityForResult(membersIntent, MEMBERS_ACTIVITY)
    }

    override fun clearPushToken() {
        MyFirebaseMessagingService.clearPushToken()
    }

    override fun getPageName(): String = "logon_page"

    override fun openStbSelection() {
        startActivityForResult(Intent(this, StbSelectionActivity::class.java), STB_ACTIVITY)
    }

    private fun showMultiLoginDialog(
            loginTypes: List<LoginType>
    ) {
        val loginTypeAdapter = LoginTypeListAdapter(this, android.R.layout.simple_list_item_1, loginTypes, loginRouter)

        val loginDialog = AlertDialog.Builder(this@LoginActivity)
                .setTitle(R.string.multilogin_title)
                .setCancelable(ExApplication.accessor.settings.isCancelable)
                .setOnCancelListener { finish() }
                .setSingleChoiceItems(loginTypeAdapter, 0) { dialog, which ->
                    dialog.dismiss()
                    startLoginType(loginTypes[which])
                }
                .create()

        DialogsFactory.showDialogOnMainThread(this, loginDialog)
    }

    override fun showLoginTypes(loginTypes: List<LoginType>) {
        // A single type skips the dialog. An empty list also takes the dialog branch, because its
        // size is not 1.
        if (loginTypes.size == 1) {
            startLoginType(loginTypes[0])
        } else {
            showMultiLoginDialog(loginTypes)
        }
    }

    override fun showLogoutConfirm(onLogout: Runnable, onCancel: Runnable) {
        DialogsFactory.showLogoutConfirmation(this, onLogout, onCancel)
    }

    override fun finishWithResult(success: Boolean) {
        // A failure leaves whatever result was already set, which is RESULT_CANCELED by default or
        // as set by showError.
        if (success) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    override fun showDevices(devices: List<DeviceEntry>, secret: String) {
        // Hides the progress bar and shows the removal container.
        updateLoadingState(false, true)
        // Sorts the given list in place, so at runtime it must be mutable.
        Collections.sort(devices, ULoggedDevice.sortByLastActivity)

        // A tap on an entry opens the removal confirmation, carrying the secret along; the adapter
        // also receives the request token.
        val adapter = DeviceListAdapter(devices, object : ResultListener<DeviceEntry> {
            override fun give(entry: DeviceEntry) {
                confirmDeviceRemoval(entry, secret)
            }
        }, ExApplication.accessor.dataProvider.requestsHelper().token)

        findViewById<RecyclerView>(ViewIds.listDevices).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.listDevices).adapter = adapter
    }

    /**
     * The defaults read the current fields. After updateLoadingState(false, true), calling
     * updateLoadingState(true) keeps showRemoveDevices true, yet the container hides, since it
     * shows only while not loading.
     */
    private fun updateLoadingState(
        isLoading: Boolean = this.isLoading,
        showRemoveDevices: Boolean = this.showRemoveDevices,
    ) {
        this.isLoading = isLoading
        this.showRemoveDevices = showRemoveDevices

        findViewById<ContentLoadingProgressBar>(ViewIds.devices_progress_id).visibility =
            if (isLoading) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(ViewIds.devices_to_remove_container).visibility =
            if (showRemoveDevices && !isLoading) View.VISIBLE else View.GONE
    }

    private fun confirmDeviceRemoval(deviceEntry: DeviceEntry, secret: String) {
        DialogsFactory.showRemoveDeviceDialog(this, deviceEntry.name, { _, _ ->
            updateLoadingState(showRemoveDevices = false)
            presenter.removeDevice(deviceEntry, secret)
        })
    }

    private fun startLoginType(loginType: LoginType) {
        // Free registration opens no activity and is handed to the presenter. Other types map to
        // an activity class through loginRouter.
        if (loginType == LoginType.FREE_REGISTRATION) return presenter.offerFreeRegistration()
        val loginIntent = Intent(this@LoginActivity, loginRouter.getActivityFor(loginType))
        setLoginAtStart(false)
        startActivityForResult(loginIntent, LOGIN_ACTIVITY)
    }

    override fun showFreeRegistration(freeRegistrationResponse: FreeRegistrationResponse) {
        // Reuses a dialog already registered under this tag. Unlike handleIntentExtras, any value
        // of the background extra counts here, not only true.
        var freeRegistrationDialog = supportFragmentManager.findFragmentByTag("FreeRegistrationDialog") as FreeRegistrationDialog?
        val backFromBackground = intent.extras != null && intent.extras?.get(LOGIN_BACK_FROM_BACKGROUND) != null
        if (freeRegistrationDialog == null) {
            freeRegistrationDialog =
                FreeRegistrationDialog.newInstance(freeRegistrationResponse, backFromBackground)
        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // The presenter is set before the isAdded check, so a reused dialog also gets the current
        // presenter. An added dialog is not added a second time.
        freeRegistrationDialog.setPresenter(presenter)
        if (freeRegistrationDialog.isAdded) return
        fragmentTransaction.add(freeRegistrationDialog, "FreeRegistrationDialog")
        // Commits even after state has been saved; such an add can be lost if the activity is
        // restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    companion object {
        /**
         * Request codes that tell apart the results of screens started from here.
         */
        private const val LOGIN_ACTIVITY = 2
        const val MEMBERS_ACTIVITY = 4
        const val STB_ACTIVITY = 0
        const val FREE_REGISTRATION_ACTIVITY = 5
        private const val IS_LOGIN_AT_START = "isLoginAtStart"
        private const val IS_LOGOUT_AND_LOGIN = "logoutAndLogin"
        private const val SHOULD_ONLY_RE_LOGIN = "shouldOnlyRelogin"
        private const val LOGIN_BACK_FROM_BACKGROUND = "loginBackFromBackground"
        private const val REQUEST_CODE_LOGOUT_AND_LOGIN = 123

        /**
         * Starts the login screen as the login at start.
         */
        @JvmStatic
        fun startLoginForResult(
                activity: Activity,
                requestCode: Int
        ) {
            val loginIntent = Intent(activity, LoginActivity::class.java)
            // Read in handleIntentExtras as the login-at-start mode.
            loginIntent.putExtra(IS_LOGIN_AT_START, true)
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.startActivityForResult(loginIntent, requestCode)
        }

        /**
         * Starts the login screen only to log in again.
         */
        @JvmStatic
        fun startReLoginForResult(
                activity: Activity,
                requestCode: Int
        ) {
            val loginIntent = Intent(activity, LoginActivity::class.java)
            // Read in handleIntentExtras as the re-login mode, which goes to startLoginWithState.
            loginIntent.putExtra(SHOULD_ONLY_RE_LOGIN, true)
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.startActivityForResult(loginIntent, requestCode)
        }

        @JvmStatic
        fun start(
                activity: Activity
        ) {
            val loginIntent = Intent(activity, LoginActivity::class.java)
            loginIntent.putExtra(LOGIN_BACK_FROM_BACKGROUND, true)
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            // Started without a result. With SINGLE_TOP, an instance already at the top of the
            // task is reused instead of a new one being created.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(loginIntent)
        }

        @JvmStatic
        fun startLogoutAndLogin(activity: Activity) {
            val loginIntent = Intent(activity, LoginActivity::class.java)
            loginIntent.putExtra(IS_LOGOUT_AND_LOGIN, true)
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            // Uses its own fixed request code, not one chosen by the caller.
            activity.startActivityForResult(loginIntent, REQUEST_CODE_LOGOUT_AND_LOGIN)
        }
    }
}
