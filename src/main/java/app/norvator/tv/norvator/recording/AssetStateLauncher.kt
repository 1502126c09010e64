package app.norvator.tv.norvator.recording

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.data
import io.reactivex.disposables.CompositeDisposable

/**
 * Records programmes in the cloud (nPVR) and deletes recordings, through the TV API server. [A]
 * is what it records, [R] what it deletes.
 */
class AssetStateLauncher<A : ShortAsset, R : ShortAsset>(
    private val dataProvider: DataProvider,
    private val pageId: String?,
    private val disposables: CompositeDisposable
) {
    enum class RecordingStatus(val recordingInfoKey: String?) {
        ALREADY_RECORDED(null),
        NOT_RECORDED(null),
        RECORDING_SCHEDULED("sg.ui.notification.recording.scheduled"),
        DELETE_RECORDING("sg.ui.notification.recording.deleted"),
        FAILED("sg.ui.notification.recording.failed")
    }

    /** What the record button shows after a request. */
    class RecordingResult(val isRecordingActive: Boolean)

    /** The ids of the programmes the account has recorded. */
    suspend fun recordedIds(): Set<String> =
        dataProvider.tvApi().getRecordings().data?.recordings?.map { it.id }?.toSet().orEmpty()

    /**
     * A recording is deleted; a programme not yet recorded is recorded; one that is recorded
     * already, or cannot be, is left as it is.
     */
    suspend fun process(asset: ShortAsset, callback: suspend (RecordingStatus) -> Unit) {
        val api = dataProvider.tvApi()
        val status = when {
            asset is ShortPvr -> if (api.deleteRecording(asset.recordedId) is SuccessResult) RecordingStatus.DELETE_RECORDING else RecordingStatus.FAILED
            asset !is ShortEpg || !asset.isNpvrAvailable -> RecordingStatus.NOT_RECORDED
            asset.id in recordedIds() -> RecordingStatus.ALREADY_RECORDED
            api.scheduleRecording(asset.id) is SuccessResult -> RecordingStatus.RECORDING_SCHEDULED
            else -> RecordingStatus.FAILED
        }
        callback(status)
    }

    companion object {
        fun create(dataProvider: DataProvider, pageId: String?, disposables: CompositeDisposable): AssetStateLauncher<ShortEpg, ShortPvr> =
            AssetStateLauncher(dataProvider, pageId, disposables)
    }
}
