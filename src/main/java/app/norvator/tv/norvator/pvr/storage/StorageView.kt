package app.norvator.tv.norvator.pvr.storage

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ShortRecording
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import kotlinx.coroutines.launch

/**
 * The cloud recordings' storage: how much of it the recordings use, and the recordings whose
 * channel matches the search.
 */
class StorageView(private val activity: StorageActivity) : LinearLayout(activity) {

    val storagePresenter: StoragePresenter<StorageView> = StoragePresenter(this)

    init {
        orientation = VERTICAL
        storagePresenter.load()
    }

    fun showRecordings(recordings: List<ShortRecording>) {
        removeAllViews()
        recordings.forEach { recording ->
            addView(TextView(context).apply {
                text = "${recording.channelId}  ${recording.start}"
                setPadding(16, 8, 16, 8)
            })
        }
    }

    fun showUsage(used: Int, max: Int) {
        activity.setValueConverter2 { value -> "${value.toInt()} / $max h" }
        activity.setMaxProgress(max)
        activity.setProgressAnimated(used)
    }
}

/**
 * Loads the recordings and their storage use from the TV API server, and filters them.
 */
class StoragePresenter<V : StorageView>(private val view: V) {

    private var recordings: List<ShortRecording> = emptyList()

    fun load() {
        val owner = view.context as LifecycleOwner
        owner.lifecycleScope.launch {
            val result = ExApplication.dataProvider.tvApi().getRecordings()
            if (result is SuccessResult) {
                recordings = result.data.recordings
                view.showUsage(result.data.usedDuration, result.data.maxDuration)
                view.showRecordings(recordings)
            }
        }
    }

    /** Shows the recordings whose channel contains [query]; an empty query shows all. */
    fun search(query: String) = view.showRecordings(recordings.filter { query.isBlank() || it.channelId.contains(query, ignoreCase = true) })
}
