/*
 * Decides, per asset, whether the record button deletes a recording, schedules one, or does
 * nothing, and calls the TV API to do it. process picks the branch from the asset's type, its nPVR
 * flag and the account's recorded ids, then passes exactly one RecordingStatus to the callback.
 * Dialogs appear on the current activity, and their Rx answers are awaited as suspend calls, with
 * the subscriptions kept in the caller's CompositeDisposable. Without a current activity, removals
 * are skipped and only single programmes are recorded.
 */
package app.norvator.tv.norvator.recording

import android.app.Activity
import android.content.Context
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.DialogsFactory
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import app.norvator.tv.norvator.pvr_variant.PvrVariantActivity
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Records programmes in the cloud (nPVR) and deletes recordings, through the TV API server, asking
 * on the resumed screen what the code asks: episode or series, and before a removal. [A] is what
 * it records, [R] what it deletes.
 */
class AssetStateLauncher<A : ShortAsset, R : ShortAsset>(
    private val dataProvider: DataProvider,
    private val pageId: String?,
    private val disposables: CompositeDisposable
) {
    /**
     * Statuses that carry a notification text key hold it in recordingInfoKey; the rest hold null.
     */
    enum class RecordingStatus(val recordingInfoKey: String?) {
        ALREADY_RECORDED(null),
        NOT_RECORDED(null),
        RECORDING_SCHEDULED("sg.ui.notification.recording.scheduled"),
        DELETE_RECORDING("sg.ui.notification.recording.deleted"),
        FAILED("sg.ui.notification.recording.failed"),
        /** The server refused, and a dialog says what to do about it. */
        REFUSED(null)
    }

    /** What the record button shows after a request. */
    class RecordingResult(val isRecordingActive: Boolean)

    /** The ids of the programmes the account has recorded. */
    suspend fun recordedIds(): Set<String> =
        dataProvider.tvApi().getRecordings().data?.recordings?.map { it.id }?.toSet().orEmpty()

    /**
     * A recording, or a recorded programme, is deleted once the user confirms; a programme not yet
     * recorded is recorded, a series episode as the user chooses; one that cannot be is left as it is.
     */
    suspend fun process(asset: ShortAsset, callback: suspend (RecordingStatus) -> Unit) {
        val activity = ExApplication.component.appConfig().getCurrentActivity()
        // The order matters. A ShortPvr is always a removal, and non-EPG or non-nPVR assets stop
        // at NOT_RECORDED. Only after that is the recorded list fetched, once per call.
        val status = when {
            asset is ShortPvr -> removeIfConfirmed(activity, asset, asset.recordedId)
            asset !is ShortEpg || !asset.isNpvrAvailable -> RecordingStatus.NOT_RECORDED
            asset.id in recordedIds() -> removeIfConfirmed(activity, asset, asset.id)
            else -> record(activity, asset)
        }
        callback(status)
    }

    /** A programme that has begun is a recording to remove, a later one a recording to cancel. */
    private suspend fun removeIfConfirmed(activity: Activity?, asset: PastAsset, recordingId: String): RecordingStatus {
        // begun picks the remove or unschedule wording; a programme starting at or before now
        // counts as begun.
        val begun = asset.startTime.timeInMillis() <= System.currentTimeMillis()
        // No activity, a "no" answer, or a dialog that completes or fails without an answer all
        // leave the recording in place and return ALREADY_RECORDED.
        if (activity == null || DialogsFactory.showRemoveOrUnscheduleConfirm(activity, begun).answer() != true) return RecordingStatus.ALREADY_RECORDED
        return if (dataProvider.tvApi().deleteRecording(recordingId) is SuccessResult) RecordingStatus.DELETE_RECORDING else RecordingStatus.FAILED
    }

    /**
     * Records in the cloud when the user chose to; a record refused for storage leads to the
     * storage, one refused for the recording kind offers the cloud.
     */
    private suspend fun record(activity: Activity?, epg: ShortEpg): RecordingStatus {
        // This is the choice PvrVariantActivity stores; it is false if the question was never
        // answered.
        val cloud = ExApplication.component.appContext().getSharedPreferences(PvrVariantActivity.PREFS, Context.MODE_PRIVATE)
            .getBoolean(PvrVariantActivity.KEY_CLOUD_RECORDING, false)
        // The series question is asked only for a programme with a seriesId when an activity
        // exists. Any answer other than SERIES records just this programme.
        val series = epg.seriesId?.takeIf { activity != null && DialogsFactory.showRecordOptions(activity).answer() == RecordingType.SERIES }
        val api = dataProvider.tvApi()
        val result = if (series != null) api.scheduleSeriesRecording(series, cloud) else api.scheduleRecording(epg.id, cloud)
        if (result is SuccessResult) return RecordingStatus.RECORDING_SCHEDULED
        // Only the two known error labels lead to a dialog and REFUSED. Any other error, or a
        // failure that is not a NorvatorErrorResult, returns FAILED.
        when (val label = (result as? NorvatorErrorResult)?.error?.label) {
            // The storage dialog shows the server's label after the translator has translated it.
            STORAGE_FULL -> activity?.let { DialogsFactory.showGoToStorageDialog(it, dataProvider.translator().translate(label), dataProvider) }
            WRONG_KIND -> activity?.let { DialogsFactory.showChangeToNpvrDialog(it) }
            else -> return RecordingStatus.FAILED
        }
        return RecordingStatus.REFUSED
    }

    /**
     * Waits for the first item only. Completing empty or failing resumes with null, so callers
     * treat both as no answer.
     */
    private suspend fun <T : Any> Observable<T>.answer(): T? = suspendCancellableCoroutine { cont ->
        disposables.add(firstElement().subscribe({ cont.resume(it) }, { cont.resume(null) }, { cont.resume(null) }))
    }

    companion object {
        /** The server's labels for a record refused for the storage, and for the recording kind. */
        private const val STORAGE_FULL = "recording_storage_full"
        private const val WRONG_KIND = "recording_kind"

        /**
         * Fixes the type arguments to EPG programmes for recording and PVR entries for deletion.
         */
        fun create(dataProvider: DataProvider, pageId: String?, disposables: CompositeDisposable): AssetStateLauncher<ShortEpg, ShortPvr> =
            AssetStateLauncher(dataProvider, pageId, disposables)
    }
}
