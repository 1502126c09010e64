/*
 * Builds and shows the app's alert dialogs, progress dialogs and snackbars from one stateless
 * object. Most builders first check the activity with ActivityGuard and return null, return
 * nothing or complete empty when it is unusable. Each builder does one of three things: it returns
 * the dialog unshown for the caller to show, shows the dialog itself, or wraps the dialog in an
 * RxJava Observable or a suspending coroutine that delivers the user's choice. Many dialogs are
 * registered with DialogTracker against their activity. User-visible text comes either from
 * Android string resources or from translation keys looked up through the shared Translator.
 */
package app.norvator.tv.norvator.common

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.ds.providers.Translator
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.recording.PlaybackLimitInfo
import app.norvator.tv.norvator.model.tvapi.message_queue.response.OsdResponse
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.pvr.storage.StorageActivity
import app.norvator.tv.norvator.pvr_variant.PvrVariantActivity
import app.norvator.tv.norvator.stb.selection.StbSelectionActivity
import app.norvator.tv.norvator.base.BaseActivity
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.job
import kotlinx.coroutines.suspendCancellableCoroutine
import nl.wellaria.tnd.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.norvator.tv.norvator.tools.ui.ActivityGuard
import app.norvator.tv.norvator.tools.ui.DialogTracker
import app.norvator.tv.norvator.tools.analytics.AnalyticsTracker
import app.norvator.tv.norvator.ds.providers.FlavorConstants
import app.norvator.tv.norvator.recording.RecordingType
import app.norvator.tv.norvator.recording.RecordingUtils
import app.norvator.tv.norvator.stats.errors.ErrorMapper
import app.norvator.tv.norvator.stats.errors.ErrorType
import app.norvator.tv.norvator.stats.errors.GeoblockError
import app.norvator.tv.norvator.tvapi.view.OsdView
import app.norvator.tv.norvator.rent.Cancelled
import app.norvator.tv.norvator.rent.Play
import app.norvator.tv.norvator.rent.RentOptions
import app.norvator.tv.norvator.rent.RentResult
import app.norvator.tv.norvator.playback.root.RootType

/**
 * Holds no state of its own; the only shared input is the Translator that the getter below fetches
 * on each access.
 */
object DialogsFactory {

    /**
     * Read from ExApplication.dataProvider on every access rather than cached, so every lookup
     * goes to whatever translator the provider currently returns.
     */
    private val translator: Translator
        get() = ExApplication.dataProvider.translator()

    /**
     * Returns the dialog created but unshown, so the caller must call show(). It returns null when
     * the activity is invalid. The positive button is labelled with the settings tab name and runs
     * okListener. Back is disabled, so the dialog can only be left through a button.
     */
    @JvmStatic
    fun showCellularLimitationDialog(activity: Activity,
                                     okListener: DialogInterface.OnClickListener): AlertDialog? {
        if (ActivityGuard.isInvalid(activity)) return null
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.stream_on_cellular_network_limitation_title)
            .setMessage(R.string.stream_on_cellular_network_limitation_message)
            .setPositiveButton(activity.getString(R.string.tab_settings_name), okListener)
            .setNegativeButton(activity.getString(R.string.cancel), CellularLimitCancelListener)
            .setCancelable(false).create()
        DialogTracker.track(activity, dialog)
        return dialog
    }

    /**
     * Returns the dialog unshown and not registered with DialogTracker. The message is built by
     * ErrorMapper.messageWithCode from the max-streams error code and the localized text.
     */
    @JvmStatic
    fun showMaxStreamsDialog(ctx: Activity,
                             onClickListener: DialogInterface.OnClickListener): AlertDialog? {
        if (ActivityGuard.isInvalid(ctx)) return null
        val dialog = AlertDialog.Builder(ctx).create()
        dialog.setMessage(ErrorMapper.messageWithCode(ErrorType.MAX_SIMULTANEOUS_STREAMS.errorCode,
            ctx.getString(R.string.max_stream_count_error)))
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, ctx.getString(R.string.ok), onClickListener)
        return dialog
    }

    /**
     * Emits the AuthState the user picks, then completes. If the activity is invalid at
     * subscription time, it completes without emitting. Back and outside touches are disabled, so
     * any result comes from the choice view, which receives the emitter. The dim amount of 0.9
     * darkens most of the screen behind the dialog.
     */
    @JvmStatic
    fun showConsentDialog(activity: Activity): Observable<AuthState> {
        return Observable.create { e ->
            if (ActivityGuard.isInvalid(activity)) {
                e.onComplete()
                return@create
            }
            val dialog = AlertDialog.Builder(activity).create()
            // The emitter is handed to the view, so the consent outcome is emitted from the view's
            // option handling rather than from dialog buttons.
            dialog.setView(DialogViews.choiceView(activity.layoutInflater, dialog, buildConsentOptions(), e))
            dialog.setTitle(translateKey("sg.ui.consent.respect_data"))
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.window?.setDimAmount(0.9f)
            DialogTracker.track(activity, dialog)
            dialog.show()
        }
    }

    /**
     * Shows a cancelable error titled with the recording error string; OK only dismisses it.
     */
    @JvmStatic
    fun showStbNotRespondingError(activity: Activity) {
        showErrorDialog(activity, true, R.string.recording_error, activity.getString(R.string.stb_dont_respond_message_lpvr))
    }

    /**
     * Two-button prompt for series recording. The positive button emits SINGLE (this episode) and
     * the negative button emits SERIES; each then completes the stream. The dialog is dismissed
     * before emitting.
     */
    private fun buildSeriesRecordingDialog(activity: Activity): Observable<RecordingType> {
        return Observable.create { e ->
            if (ActivityGuard.isInvalid(activity)) {
                e.onComplete()
                return@create
            }
            val dialog = AlertDialog.Builder(activity).create()

            dialog.setTitle(translateKey("sg.ui.message.record.series.title"))
            dialog.setMessage(translateKey("sg.ui.message.record.series.text"))
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                translateKey("sg.ui.message.record.series.btn_choice.episode")) { di, _ ->
                di.dismiss()
                e.onNext(RecordingType.SINGLE)
                e.onComplete()
            }
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                translateKey("sg.ui.message.record.series.btn_choice.series")) { di, _ ->
                di.dismiss()
                e.onNext(RecordingType.SERIES)
                e.onComplete()
            }

            DialogTracker.track(activity, dialog)
            dialog.show()
        }
    }

    /**
     * Same recording error dialog as the STB case, with the LPVR-unavailable message.
     */
    @JvmStatic
    fun showLpvrUnavailableError(activity: Activity) {
        showErrorDialog(activity, true, R.string.recording_error, activity.getString(R.string.ctv_lpvr_not_available))
    }

    /**
     * Emits true when the user confirms removal and false on cancel or back. All texts come from
     * translation keys, and no message body is passed.
     */
    @JvmStatic
    fun showRemoveRecordingConfirm(activity: Activity): Observable<Boolean> {
        return showConfirmDialog(activity,
            translateKey("sg.ui.message.record.remove_recording_text"),
            null,
            translateKey("sg.ui.message.record.remove_recording.btn_choice.confirm"),
            translateKey("sg.ui.message.record.remove_recording.btn_choice.cancel"))
    }

    /**
     * Like the removal confirm, but the title and body come from the unschedule translation keys.
     */
    @JvmStatic
    fun showUnscheduleConfirm(activity: Activity): Observable<Boolean> {
        return showConfirmDialog(activity,
            translateKey("sg.ui.account.npvr.remove_recordings"),
            translateKey("sg.ui.message.record.unschedule.text"),
            translateKey("sg.ui.message.record.unschedule.btn_choice.unschedule"),
            translateKey("sg.ui.message.record.unschedule.btn_choice.cancel"))
    }

    /**
     * Picks removal for already recorded items and unscheduling for planned ones; both emit a
     * single Boolean.
     */
    fun showRemoveOrUnscheduleConfirm(activity: Activity, isRecorded: Boolean): Observable<Boolean> =
        if (isRecorded) showRemoveRecordingConfirm(activity) else showUnscheduleConfirm(activity)

    /**
     * Returns the dialog unshown and not cancelable by back or outside touch. Login runs the
     * caller's listener. Cancel calls cancel() on the dialog.
     */
    @JvmStatic
    fun showLoginForRecordingDialog(activity: Activity, onLoginClick: DialogInterface.OnClickListener): AlertDialog? {
        if (ActivityGuard.isInvalid(activity)) return null
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setMessage(activity.getString(R.string.login_for_rec_dialog_message))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.login), onLoginClick)
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), LoginCancelListener)
        DialogTracker.track(activity, dialog)
        return dialog
    }

    /**
     * Posts the show to the main looper, so it is safe to call from a background thread. The
     * activity is checked again when the post runs, because it may have finished in the meantime.
     */
    @JvmStatic
    fun showDialogOnMainThread(activity: Activity, dialog: Dialog) {
        Handler(Looper.getMainLooper()).post {
            if (ActivityGuard.isInvalid(activity)) {
                return@post
            }
            DialogTracker.track(activity, dialog)
            dialog.show()
        }
    }

    /**
     * OK opens StbSelectionActivity from the given activity before the dialog dismisses.
     */
    @JvmStatic
    fun showCtvDontMessageDialog(activity: Activity) {
        showErrorDialog(activity, true, R.string.recording_error, activity.getString(R.string.ctv_dont_message_lpvr),
            Runnable { activity.startActivity(Intent(activity, StbSelectionActivity::class.java)) })
    }

    /**
     * Resolves the title resource and delegates to showMessageDialog. JvmOverloads lets Java
     * callers omit the trailing onOkClick, but cancelable, which comes before the required title,
     * can't be omitted from Java.
     */
    @JvmStatic
    @JvmOverloads
    fun showErrorDialog(activity: Activity,
                        cancelable: Boolean = true,
                        @StringRes title: Int, message: String,
                        onOkClick: Runnable? = null) {
        showMessageDialog(activity, cancelable, activity.getString(title), message, onOkClick)
    }

    /**
     * A blank title leaves the dialog untitled and an empty message leaves it without a body.
     * Passing "" for the title, as showPlaybackLimitDialog does, gives a message-only dialog. The
     * dialog is shown through showDialogOnMainThread, so this method may be called off the main
     * thread.
     */
    @JvmStatic
    @JvmOverloads
    fun showMessageDialog(activity: Activity,
                          cancelable: Boolean = true,
                          title: String,
                          message: String,
                          onOkClick: Runnable? = null) {
        if (ActivityGuard.isInvalid(activity)) return
        val dialog = AlertDialog.Builder(activity).create()
        if (title.isNotBlank()) {
            dialog.setTitle(title)
        }
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message)
        }
        // onOkClick runs before the dialog is dismissed, so a callback that finishes the activity
        // runs while the dialog is still attached.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
            activity.getString(R.string.ok)) { di, _ ->
            onOkClick?.run()
            di.dismiss()
        }
        // The same flag controls both back-press cancelling and outside-touch cancelling.
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)

        DialogTracker.track(activity, dialog)
        showDialogOnMainThread(activity, dialog)
    }

    /**
     * With alwaysAsk the four-option LPVR picker is used; otherwise the episode-or-series prompt
     * is used.
     */
    fun showRecordOptions(activity: Activity, alwaysAsk: Boolean = false): Observable<RecordingType> =
        if (alwaysAsk)
            showRecordOptionsDialog(activity)
        else
            buildSeriesRecordingDialog(activity)

    /**
     * OK starts PvrVariantActivity so the user can change the recording variant.
     */
    @JvmStatic
    fun showChangeToNpvrDialog(activity: Activity) {
        showErrorDialog(activity, true, R.string.recording_error, activity.getString(R.string.change_to_npvr),
            Runnable { activity.startActivity(Intent(activity, PvrVariantActivity::class.java)) })
    }

    private fun translateKey(s: String) = translator.translate(s)

    /**
     * Labels pair with recording types in display order: only this, daily, Monday to Friday,
     * weekly.
     */
    private fun buildLpvrRecordOptions(activity: Activity): ChoiceOptions<RecordingType> =
        ChoiceOptions(activity.getString(R.string.lpvr_record_msg),
            activity.getString(R.string.lpvr_only_this) to RecordingType.SINGLE,
            activity.getString(R.string.lpvr_daily) to RecordingType.DAILY,
            activity.getString(R.string.lpvr_mon_to_fri) to RecordingType.DAY_MON_FRI,
            activity.getString(R.string.lpvr_weekly) to RecordingType.WEEKLY
        )

    /**
     * Three consent outcomes: allow leads to login, disallow rejects consent, and configure asks
     * for detailed settings. consentOptionsFor below offers only the first two.
     */
    private fun buildConsentOptions() = ChoiceOptions<AuthState>(
        translateKey("sg.ui.consent.respect_data.desc"),
        translateKey("sg.ui.action.allow") to AuthState.LoginRequiredState,
        translateKey("sg.ui.action.disallow") to AuthState.ConsentRejected,
        translateKey("sg.ui.consent.configure") to AuthState.ConfigureRequested
    )

    /**
     * Shows a dialog with an OK-style button and a cancel button, each running its optional action.
     */
    @JvmStatic
    fun showConfirmationDialog(activity: Activity,
                               cancelable: Boolean,
                               @StringRes title: Int,
                               @StringRes positiveButton: Int,
                               message: String,
                               onCancel: Runnable?,
                               onOk: Runnable?) {
        // Without this guard, creating the dialog on a finishing activity could fail when it is
        // shown.
        if (ActivityGuard.isInvalid(activity)) return
        val dialog = AlertDialog.Builder(activity).create()
        // 0 is the "no resource" value, so passing 0 as the title omits it.
        if (title != 0) {
            dialog.setTitle(title)
        }
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message)
        }
        // positiveButton is a string resource ID resolved here; only the negative label is fixed
        // to the cancel string.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(positiveButton)) { di, _ ->
            onOk?.run()
            di.dismiss()
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel)) { di, _ ->
            onCancel?.run()
            di.dismiss()
        }
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        DialogTracker.track(activity, dialog)
        showDialogOnMainThread(activity, dialog)
    }

    /**
     * Shows a message dialog bound to the fragment; it is dismissed when the fragment is destroyed.
     */
    @JvmStatic
    fun showFragmentErrorDialog(fragment: Fragment,
                                cancelable: Boolean,
                                @StringRes title: Int,
                                message: String,
                                onOkClick: Runnable?) {
        // A fragment that is not attached has no context, so in that case nothing is shown and no
        // observer is added.
        val context = fragment.context
        if (context != null) {
            val dialog = AlertDialog.Builder(context).create()
            if (title != 0) {
                dialog.setTitle(title)
            }
            if (!TextUtils.isEmpty(message)) {
                dialog.setMessage(message)
            }
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, fragment.getString(R.string.ok)) { di, _ ->
                onOkClick?.run()
                di.dismiss()
            }
            // Dismisses the dialog when the fragment's lifecycle reaches ON_DESTROY, so the dialog
            // does not outlive the fragment's view.
            fragment.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    dialog.dismiss()
                }
            })
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelable)
            // Shown directly on the calling thread and not registered with DialogTracker, unlike
            // the activity variants.
            dialog.show()
        }
    }

    /**
     * Emits the chosen RecordingType through the choice view. Back or an outside touch calls
     * onCancel, which by default does nothing.
     */
    @JvmStatic
    fun showRecordOptionsDialog(activity: Activity, onCancel: () -> Unit = {}): Observable<RecordingType> {
        return Observable.create { e ->
            if (ActivityGuard.isInvalid(activity)) {
                e.onComplete()
                return@create
            }
            val dialog = AlertDialog.Builder(activity).create()
            dialog.setView(DialogViews.choiceView(activity.layoutInflater, dialog, buildLpvrRecordOptions(activity), e))
            dialog.setTitle(activity.getString(R.string.record_options))
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setOnCancelListener { onCancel() }
            DialogTracker.track(activity, dialog)
            dialog.show()
        }
    }

    /**
     * Returns the dialog unshown, or null for an invalid activity. The base message is the
     * missing-offer text tied to its error code. When up-sell is enabled, a question naming the
     * app is appended and a website button is added. Otherwise only Cancel is offered. Back is
     * disabled.
     */
    @JvmStatic
    fun showSubscriptionOfferDialog(activity: Activity, channelName: String,
                                    onOkClickListener: DialogInterface.OnClickListener,
                                    onCancelClickListener: DialogInterface.OnClickListener,
                                    flavorConstants: FlavorConstants): AlertDialog? {
        return if (ActivityGuard.isInvalid(activity)) null else {
            var message: CharSequence = ErrorMapper.resourceWithCode(activity, ErrorType.TV_MISSING_OFFER.errorCode, R.string.offer_channel_not_available)
            if (flavorConstants.isUpSellEnabled()) {
                // Concatenation turns the message into a plain String, so any styling from the
                // resource text is dropped at this point.
                message = "$message${activity.getString(R.string.vod_show_subscription_dialog_up_sell_question, activity.getString(R.string.app_name))}"
            }
            val builder = AlertDialog.Builder(activity)
            builder.setView(DialogViews.messageView(activity, channelName, message))
            if (flavorConstants.isUpSellEnabled()) {
                builder.setPositiveButton(activity.getString(R.string.go_to_website), onOkClickListener)
            }
            builder.setNegativeButton(R.string.cancel, onCancelClickListener)
            builder.setCancelable(false)
            val dialog = builder.create()
            DialogTracker.track(activity, dialog)
            dialog
        }
    }

    /**
     * Same up-sell rules as the channel offer, but for SVOD content: it uses a plain message
     * instead of a channel header view and stays cancelable.
     */
    @JvmStatic
    fun showSvodMissingOfferDialog(activity: Activity,
                                   onOkClickListener: DialogInterface.OnClickListener,
                                   onCancelClickListener: DialogInterface.OnClickListener,
                                   flavorConstants: FlavorConstants): AlertDialog? {
        if (ActivityGuard.isInvalid(activity)) return null

        val builder = AlertDialog.Builder(activity)
        var message: CharSequence = ErrorMapper.resourceWithCode(activity, ErrorType.SVOD_MISSING_OFFER.errorCode, R.string.vod_show_subscription_dialog)
        if (flavorConstants.isUpSellEnabled())
            message = "$message${activity.getString(R.string.vod_show_subscription_dialog_up_sell_question, activity.getString(R.string.app_name))}"
        builder.setMessage(message)
        if (flavorConstants.isUpSellEnabled())
            builder.setPositiveButton(activity.getString(R.string.go_to_website), onOkClickListener)
        builder.setNegativeButton(R.string.cancel, onCancelClickListener)
        val dialog = builder.create(); dialog.setCancelable(true); dialog.setCanceledOnTouchOutside(true)
        DialogTracker.track(activity, dialog)
        return dialog
    }

    /**
     * OK sits in the negative slot and Retry in the positive slot. Retry calls DialogsHelper.retry
     * with the data provider. The dialog is returned unshown.
     */
    @JvmStatic
    fun showVodErrorDialog(activity: Activity, onOkClick: DialogInterface.OnClickListener,
                           dp: DataProvider): AlertDialog? {
        if (ActivityGuard.isInvalid(activity)) return null
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setMessage(activity.getString(R.string.vod_show_subscription_error_dialog, activity.getString(R.string.app_name)))
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.ok), onOkClick)
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.btn_retry)) { _, _ -> DialogsHelper.retry(activity, dp) }
        DialogTracker.track(activity, dialog)
        return dialog
    }

    @JvmStatic
    fun showGeoblockDialog(ctx: Activity, onOkClickListener: DialogInterface.OnClickListener,
                           geoblockError: GeoblockError): AlertDialog? {
        if (ActivityGuard.isInvalid(ctx)) return null
        val dialog = AlertDialog.Builder(ctx).create()
        // The message is the roaming text, then " - ", then the reason string from the
        // GeoblockError.
        dialog.setMessage(ctx.getString(R.string.blocked_roaming_exception) + " - " + ctx.getString(geoblockError.errorMessageReasonResource))
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, ctx.getString(R.string.ok), onOkClickListener)
        DialogTracker.track(ctx, dialog)
        return dialog
    }

    /**
     * Shows the dialog immediately and ties it to the caller's Job through DialogCancellation. The
     * job extension throws IllegalStateException when the coroutine context has no Job.
     */
    suspend fun showProgressDialog(context: Context, @StringRes message: Int): ProgressDialog {
        val dialog = ProgressDialog.show(context, null,
            context.getString(message))
        DialogCancellation.attachJob(dialog, coroutineContext.job)
        return dialog
    }

    /**
     * Shows the dialog itself and also returns it. The positive button records the storage page in
     * analytics, then opens StorageActivity.
     */
    @JvmStatic
    fun showGoToStorageDialog(activity: Activity, message: String, dp: DataProvider): AlertDialog? {
        if (ActivityGuard.isInvalid(activity)) return null
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setMessage(message)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val listener = DialogInterface.OnClickListener { di, _ ->
            dp.analytics().trackPage("pvrstorage_page")
            activity.startActivity(Intent(activity, StorageActivity::class.java))
            di.dismiss()
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
            activity.getString(R.string.go_to_rec_storage), listener)
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
            activity.getString(R.string.cancel), GoToStorageCancelListener)
        DialogTracker.track(activity, dialog)
        dialog.show()

        return dialog
    }

    /**
     * Emits true on Yes and false on Cancel or back, with the wording picked by count.
     */
    @JvmStatic
    fun showRemoveContentConfirm(activity: Activity, count: Int): Observable<Boolean> {
        return buildRemoveContentDialog(activity, count, R.string.remove_content_dialog_mess, R.string.remove_many_content_dialog_mess)
    }

    /**
     * Only a count of exactly 1 uses the singular text without arguments. Any other count,
     * including 0, uses the plural text with the count as its format argument, so 3 items format
     * the plural string with 3.
     */
    private fun buildRemoveContentDialog(activity: Activity, count: Int, @StringRes singular: Int, @StringRes plural: Int): Observable<Boolean> {
        return if (count == 1) {
            showYesCancelDialog(activity, title = 0, message = singular)
        } else {
            showYesCancelDialog(activity, title = 0, message = plural, params = *arrayOf(count))
        }
    }

    /**
     * When the limit was removed, it refreshes recordings, shows an info message whose OK finishes
     * the activity, and returns false at once without waiting for the user. Otherwise it asks
     * Yes/Cancel with the limit and remaining playbacks as format arguments. firstOrError turns an
     * empty stream, such as one from an invalid activity, into a NoSuchElementException error.
     */
    @JvmStatic
    fun showPlaybackLimitDialog(activity: Activity, playbackLimitInfo: PlaybackLimitInfo): Single<Boolean> {
        return if (playbackLimitInfo.removed) {
            val title = activity.getString(R.string.playback_limit_info_removed)
            RecordingUtils.refreshRecordings(ExApplication.dataProvider)
            // An empty title makes showMessageDialog skip the title, so the removal text appears
            // as the only content.
            showMessageDialog(activity, true, title = "",
                message = title, onOkClick = Runnable { activity.finish() })
            Single.just(false)
        } else {
            showYesCancelDialog(activity,
                title = 0,
                message = R.string.playback_limit_info,
                params = *arrayOf<Any>(playbackLimitInfo.playbackLimit, playbackLimitInfo.remainingPlaybacks)
            ).firstOrError()
        }
    }

    /**
     * Emits exactly one Boolean and completes if shown: true for Yes, and false for Cancel, back
     * or an outside touch. If the activity is invalid, it completes with no value. A title or
     * message of 0 is omitted.
     */
    @JvmStatic
    fun showYesCancelDialog(activity: Activity,
                            @StringRes title: Int,
                            @StringRes message: Int,
                            vararg params: Any): Observable<Boolean> {
        return Observable.create { e ->
            if (ActivityGuard.isInvalid(activity)) {
                e.onComplete()
                return@create
            }
            val dialog = AlertDialog.Builder(activity).create()
            if (title != 0) {
                dialog.setTitle(activity.getString(title))
            }
            if (message != 0) {
                // Format arguments are applied only when given; for example, the playback limit
                // string gets (limit, remaining).
                if (params.isNotEmpty()) {
                    dialog.setMessage(activity.getString(message, *params))
                } else {
                    dialog.setMessage(activity.getString(message))
                }
            }
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            // dismiss() does not trigger the cancel listener, so a button press emits only its own
            // value and not an extra false.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.yes)) { di, _ ->
                di.dismiss()
                e.onNext(true)
                e.onComplete()
            }
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel)) { di, _ ->
                di.dismiss()
                e.onNext(false)
                e.onComplete()
            }
            dialog.setOnCancelListener {
                e.onNext(false)
                e.onComplete()
            }

            DialogTracker.track(activity, dialog)
            dialog.show()
        }
    }

    /**
     * A single listener serves both buttons: only the positive button's which value maps to true.
     * A null message gives a title-only dialog. Back and outside touches emit false through the
     * cancel listener.
     */
    @JvmStatic
    fun showConfirmDialog(activity: Activity,
                          title: String,
                          message: String?,
                          confirmation: String,
                          cancellation: String): Observable<Boolean> {
        return Observable.create { e ->
            if (ActivityGuard.isInvalid(activity)) {
                e.onComplete()
                return@create
            }
            val listener = DialogInterface.OnClickListener { di, which ->
                di.dismiss()
                e.onNext(which == DialogInterface.BUTTON_POSITIVE)
                e.onComplete()
            }
            val dialog = AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmation, listener)
                .setNegativeButton(cancellation, listener).create()

            DialogTracker.track(activity, dialog)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setOnCancelListener {
                e.onNext(false)
                e.onComplete()
            }

            dialog.show()
        }
    }

    /**
     * builder.show() creates and displays the dialog in one step, and the shown instance is
     * tracked. Cancel calls cancel() on it.
     */
    @JvmStatic
    fun showPickMixDialog(activity: Activity, msg: CharSequence, goToPickMix: Runnable) {
        if (ActivityGuard.isInvalid(activity)) return
        val builder = AlertDialog.Builder(activity)
            .setMessage(msg)
            .setPositiveButton(R.string.go_to_pick_mix, DialogInterface.OnClickListener { _, _ -> goToPickMix.run() })
            .setNegativeButton(R.string.cancel, CancelClickListener)
        DialogTracker.track(activity, builder.show())
    }

    /**
     * The website button appears only when up-sell is enabled, and it opens the site through
     * DialogsHelper with the given provider. Otherwise Cancel is the only button. The dialog is
     * returned unshown.
     */
    @JvmStatic
    fun showErrorMessageDialog(activity: Activity, message: CharSequence, dp: DataProvider): AlertDialog? {
        if (ActivityGuard.isInvalid(activity)) return null
        val dialog = AlertDialog.Builder(activity).create()
        dialog.setMessage(message)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val listener = DialogInterface.OnClickListener { di, _ ->
            DialogsHelper.openWebsite(activity, dp)
            di.dismiss()
        }
        if (dp.flavorConstants().isUpSellEnabled())
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.go_to_website), listener)
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), ErrorMessageCancelListener)
        DialogTracker.track(activity, dialog)
        return dialog
    }

    /**
     * blackoutEnd is epoch milliseconds, formatted as hour:minute, day, short stand-alone month
     * and year in the device locale. The dialog is returned unshown and not cancelable.
     */
    @JvmStatic
    fun showBlackoutDialog(ctx: Activity, channelName: String, blackoutEnd: Long, okListener: DialogInterface.OnClickListener): AlertDialog? {
        if (ActivityGuard.isInvalid(ctx)) return null
        // A new formatter is made per call; SimpleDateFormat is not thread-safe, so a per-call
        // instance avoids sharing one.
        val format = SimpleDateFormat("HH:mm, d LLL yyyy", Locale.getDefault())
        return AlertDialog.Builder(ctx).setView(DialogViews.messageView(ctx, channelName,
            ctx.getString(R.string.blackout_message, format.format(Date(blackoutEnd))), false))
            .setPositiveButton(R.string.ok, okListener)
            .setCancelable(false).create()
    }

    /**
     * Headed by the channel title. The body comes from ErrorMapper.channelMessage, which receives
     * the replay flag and the channel's station id.
     */
    @JvmStatic
    fun showChannelUnavailableDialog(ctx: Activity, channel: Channel, isReplay: Boolean,
                                     okListener: DialogInterface.OnClickListener, dp: DataProvider): Dialog? {
        if (ActivityGuard.isInvalid(ctx)) return null
        return AlertDialog.Builder(ctx)
            .setView(DialogViews.messageView(ctx, channel.title,
                ErrorMapper.channelMessage(ctx, isReplay, channel.langStationId, dp)))
            .setPositiveButton(R.string.ok, okListener)
            .setCancelable(false)
            .create()
    }

    /**
     * Same shape as the cellular limitation dialog, with the blocking texts: settings or cancel,
     * and not cancelable by back.
     */
    @JvmStatic
    fun showCellularBlockDialog(activity: Activity,
                                okListener: DialogInterface.OnClickListener): AlertDialog? {
        if (ActivityGuard.isInvalid(activity)) return null
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.block_stream_on_cellular_network_title)
            .setMessage(R.string.block_stream_on_cellular_network_message)
            .setPositiveButton(activity.getString(R.string.tab_settings_name), okListener)
            .setNegativeButton(activity.getString(R.string.cancel), CellularBlockCancelListener)
            .setCancelable(false)
            .create()
        DialogTracker.track(activity, dialog)
        return dialog
    }

    /**
     * Yes dismisses the dialog, records a positive answer and runs okListener. No records a
     * negative answer. Leaving through back records nothing.
     */
    @JvmStatic
    fun showCsatDialog(ctx: Activity, translator: Translator, analytics: AnalyticsTracker, okListener: () -> Unit): AlertDialog? {
        if (ActivityGuard.isInvalid(ctx)) return null
        return AlertDialog.Builder(ctx)
            .setCancelable(true)
            .setTitle(translator.translate("sg.ui.csat"))
            .setMessage(translator.translate("sg.ui.csat.desc"))
            .setPositiveButton(translator.translate("sg.ui.action.yes"), { d, _ ->
                d.dismiss()
                analytics.csatAnswered(true)
                okListener()
            })
            .setNegativeButton(translator.translate("sg.ui.action.no"), { d, _ ->
                d.dismiss()
                analytics.csatAnswered(false)
            })
            .create()
    }

    /**
     * Returns the dialog unshown, not cancelable and not tracked. The message depends on the
     * RootType passed to ErrorMapper.rootMessage.
     */
    @JvmStatic
    fun showPlaybackErrorDialog(ctx: Activity, type: RootType, okListener: DialogInterface.OnClickListener, dp: DataProvider): AlertDialog? {
        if (ActivityGuard.isInvalid(ctx)) return null
        val dialog = AlertDialog.Builder(ctx).create()
        dialog.setMessage(ErrorMapper.rootMessage(ctx, R.string.root_mess, type, dp))
        dialog.setTitle(R.string.root_title)
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, ctx.getString(R.string.ok), okListener)
        dialog.setCancelable(false)
        return dialog
    }

    /**
     * Emits the value of each tapped choice, and completes when the dialog is cancelled by back or
     * an outside touch. A context that is not an Activity is passed to the guard as null.
     */
    @JvmStatic
    fun showOsdDialog(response: OsdResponse, context: Context): Observable<String> {
        return Observable.create { emitter ->
            if (ActivityGuard.isInvalid(context as? Activity)) {
                emitter.onComplete()
                return@create
            }
            val dialog = AlertDialog.Builder(context)
                .setTitle(translateKey(response.label))
                .create()

            dialog.setCanceledOnTouchOutside(true)
            dialog.setOnCancelListener { emitter.onComplete() }
            dialog.setView(buildOsdView(response, context, dialog, emitter))
            dialog.show()
        }
    }

    /**
     * When the view reports a timeout, it dismisses the dialog. Each choice emits its raw value,
     * then dismisses the dialog.
     */
    private fun buildOsdView(response: OsdResponse, context: Context, dialog: AlertDialog, emitter: ObservableEmitter<String>): OsdView {
        return OsdView(context).apply {
            setOnTimeout { dialog.dismiss() }
            // Only a positive timeout overrides the view's own timeout; 0 or negative values keep
            // its default.
            if (response.timeout > 0) {
                timeout = response.timeout
            }
            response.choices.forEach { choice ->
                addChoice(translateKey(choice.label)) {
                    emitter.onNext(choice.value)
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * The action button is added only when both the label and the listener are given. onDismiss
     * runs for every dismissal, whether by timeout, swipe or action.
     */
    @JvmStatic
    @JvmOverloads
    fun showSnackbar(view: View, @StringRes message: Int, @StringRes okAction: Int? = null, listener: View.OnClickListener? = null, onDismiss: (() -> Unit)? = null) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        if (listener != null && okAction != null) {
            snackbar.setAction(okAction, listener)
            snackbar.setActionTextColor(ContextCompat.getColor(view.context, R.color.colorPrimary))
        }
        snackbar
            .addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                override fun onDismissed(snackbar: Snackbar?, event: Int) {
                    onDismiss?.invoke()
                    super.onDismissed(snackbar, event)
                }
            })
            .show()
    }

    /**
     * bottomOffset is in pixels; the negative translation lifts the snackbar by that amount. For
     * example, 48f raises it 48 pixels above its normal spot.
     */
    @JvmStatic
    @JvmOverloads
    fun showSnackbarWithOffset(view: View, message: String, bottomOffset: Float = 0F) {
        val snackbar = Snackbar
            .make(view, message, Snackbar.LENGTH_LONG)
        val snackbarView = snackbar.view
        snackbarView.translationY = -bottomOffset
        snackbar.show()
    }

    /**
     * Suspends until Yes (true) or No (false) is pressed. DialogCancellation links the dialog and
     * the continuation, so cancelling either side can be reflected on the other.
     */
    suspend fun showRentConfirmation(context: Context, isEpisode: Boolean) = suspendCancellableCoroutine<Boolean> { cont ->
        val dialog = AlertDialog.Builder(context)
            .setMessage(if (isEpisode) R.string.rent_confirmation_dialog_message_episode else R.string.rent_confirmation_dialog_message_movie)
            .setPositiveButton(R.string.yes, { _, _ -> cont.resume(true) })
            .setNegativeButton(R.string.no, { _, _ -> cont.resume(false) })
            .create()
        DialogCancellation.attachContinuation(dialog, cont)
        dialog.show()
    }

    /**
     * A VOD that is not rented gets only OK, which resumes with Cancelled. A rented one offers
     * play, resuming with Play(true), or dismiss, resuming with Play(false). The message text is
     * produced by the options with the title and the rent settings.
     */
    @JvmStatic
    suspend fun showVodRentDialog(context: Context, options: RentOptions, vod: Vod) = suspendCancellableCoroutine<RentResult> { cont ->
        val builder = AlertDialog.Builder(context)
            .setCancelable(true)
            .setMessage(options.message(context, vod.title, ExApplication.component.rentSettings()))
        if (!options.isRented) {
            builder.setPositiveButton(R.string.ok, { _, _ -> cont.resume(Cancelled) })
        } else {
            builder.setPositiveButton(R.string.rent_play_movie, { _, _ -> cont.resume(Play(true)) })
            builder.setNegativeButton(R.string.rent_dismiss_playing, { _, _ -> cont.resume(Play(false)) })
        }
        val dialog = builder.create()
        DialogCancellation.attachContinuation(dialog, cont)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Accepts any Context for the guard. It returns the dialog unshown, with OK that only
     * dismisses.
     */
    fun showCannotRentDialog(context: Context): AlertDialog? {
        if (ActivityGuard.isInvalid(context)) return null
        return AlertDialog.Builder(context)
            .setMessage(R.string.cannot_rent_mess)
            .setPositiveButton(R.string.ok, CannotRentOkListener)
            .create()
    }

    /**
     * Not cancelable, so OK, which also runs onDismiss, is the only way out.
     */
    fun showNotRentedDialog(activity: BaseActivity, onDismiss: Runnable) {
        showErrorDialog(activity, false, R.string.player_dialog_not_rented_title,
            activity.getString(R.string.player_dialog_not_rented_message), onDismiss)
    }

    /**
     * A BaseActivity gets the main-thread post with tracking. Any other context shows the dialog
     * directly on the calling thread.
     */
    @JvmStatic
    fun showRemoveDeviceDialog(ctx: Context, deviceName: String, onOkClicked: DialogInterface.OnClickListener) {
        if (ActivityGuard.isInvalid(ctx as? Activity)) return
        val dialog = AlertDialog.Builder(ctx)
            .setMessage(ctx.getString(R.string.remove_device_confirmation_question, deviceName))
            .setPositiveButton(R.string.yes, onOkClicked)
            .setNegativeButton(R.string.cancel, CancelRemoveDeviceListener)
            .create()
        if (ctx is BaseActivity) {
            showDialogOnMainThread(ctx, dialog)
        } else {
            dialog.show()
        }
    }

    /**
     * Yes runs onLogout. Both the Cancel button and back run onCancel, because the Cancel listener
     * calls cancel(), which fires the cancel listener.
     */
    @JvmStatic
    fun showLogoutConfirmation(activity: BaseActivity, onLogout: Runnable, onCancel: Runnable) {
        if (ActivityGuard.isInvalid(activity)) return
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.log_out)
            .setMessage(R.string.log_out_confirmation_question)
            .setPositiveButton(R.string.yes, DialogInterface.OnClickListener { _, _ -> onLogout.run() })
            .setNegativeButton(R.string.cancel, CancelLogoutListener)
            .setOnCancelListener { onCancel.run() }
            .show()
        DialogTracker.track(activity, dialog)
    }

    /**
     * Like the consent dialog, but with a caller-supplied title and options and no extra dimming;
     * back and outside touches stay disabled.
     */
    fun showConsentOptionsDialog(activity: Activity, title: String, data: ChoiceOptions<AuthState>): Observable<AuthState> {
        return Observable.create { e ->
            if (ActivityGuard.isInvalid(activity)) {
                e.onComplete()
                return@create
            }
            val dialog = AlertDialog.Builder(activity).create()
            dialog.setView(DialogViews.choiceView(activity.layoutInflater, dialog, data, e))
            dialog.setTitle(title)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            DialogTracker.track(activity, dialog)
            dialog.show()
        }
    }

    /**
     * The message comes from a translation key; OK only dismisses.
     */
    fun showMissingGooglePlayServices(activity: Activity) {
        if (ActivityGuard.isInvalid(activity)) return
        val dialog = AlertDialog.Builder(activity)
            .setMessage(translateKey("sg.ui.error.google_play_services"))
            .setPositiveButton(R.string.ok, DismissClickListener)
            .show()
        DialogTracker.track(activity, dialog)
    }

    /**
     * Two-option consent set with a caller-chosen description key: allow leads to login and
     * disallow rejects.
     */
    fun consentOptionsFor(descriptionKey: String) = ChoiceOptions<AuthState>(
        translateKey(descriptionKey),
        translateKey("sg.ui.action.allow") to AuthState.LoginRequiredState,
        translateKey("sg.ui.action.disallow") to AuthState.ConsentRejected
    )

    /**
     * Reminder shown when consent is off: enable maps to login and cancel to rejection.
     */
    fun consentDisabledOptions() = ChoiceOptions<AuthState>(
        translateKey("sg.ui.error.reminder.consent_disabled"),
        translateKey("sg.ui.error.reminder.consent_disabled.enable") to AuthState.LoginRequiredState,
        translateKey("sg.ui.error.reminder.consent_disabled.cancel") to AuthState.ConsentRejected
    )

    /**
     * The listeners are stateless singletons holding no activity reference, so one instance serves
     * every dialog. Those that call cancel() also fire the dialog's cancel listener, while
     * dismiss() does not.
     */
    private object CellularLimitCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.cancel()
        }
    }

    private object LoginCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.cancel()
        }
    }

    /**
     * Dismisses rather than cancels, so no cancel listener runs.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.cancel()
        }
    }

    private object GoToStorageCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.cancel()
        }
    }

    private object ErrorMessageCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.cancel()
        }
    }

    private object CancelRemoveDeviceListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.cancel()
        }
    }

    /**
     * Calling cancel() here is what routes the Cancel button into showLogoutConfirmation's
     * onCancel.
     */
    private object CancelLogoutListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.cancel()
        }
    }

    private object CellularBlockCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.cancel()
        }
    }

    /**
     * Dismiss only: closing the cannot-rent notice triggers no cancel handling.
     */
    private object CannotRentOkListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }
}
