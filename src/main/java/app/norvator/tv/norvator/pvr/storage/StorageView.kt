/*
 * Shows cloud recording storage use on the hosting StorageActivity's progress bar and lists
 * recording titles as plain text rows. The view builds its presenter and starts the load in init.
 * The presenter fetches the recording summary and the pvr assets in the view's lifecycle scope,
 * then pushes usage and titles back to the view. search filters only the cached list, so it shows
 * nothing until a load has succeeded.
 */
package app.norvator.tv.norvator.pvr.storage

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.data
import kotlinx.coroutines.launch

/**
 * The cloud recordings' storage: how much of it the recordings use, and the recordings whose
 * title matches the search.
 */
class StorageView(private val activity: StorageActivity) : LinearLayout(activity) {

    val storagePresenter: StoragePresenter<StorageView> = StoragePresenter(this)

    init {
        orientation = VERTICAL
        storagePresenter.load()
    }

    fun showRecordings(recordings: List<ShortPvr>) {
        removeAllViews()
        recordings.forEach { recording ->
            addView(TextView(context).apply {
                text = recording.title
                setPadding(16, 8, 16, 8)
            })
        }
    }

    fun showUsage(used: Int, max: Int) {
        // The bar's value is labelled as whole hours over the maximum; with max 50, a value of
        // 12.7 shows as "12 / 50 h".
        activity.setValueConverter { value -> "${value.toInt()} / $max h" }
        activity.setMaxProgress(max)
        activity.setProgressAnimated(used)
    }
}

/**
 * Loads the recordings and their storage use from the TV API server, and filters them.
 */
class StoragePresenter<V : StorageView>(private val view: V) {

    private var recordings: List<ShortPvr> = emptyList()

    fun load() {
        // The view's context must be a LifecycleOwner, or this cast throws. The coroutine is
        // cancelled when that lifecycle ends.
        val owner = view.context as LifecycleOwner
        owner.lifecycleScope.launch {
            val api = ExApplication.dataProvider.tvApi()
            val result = api.getRecordings()
            // When the summary request fails, nothing is shown and the cached list stays empty.
            if (result is SuccessResult) {
                // The recordings as assets, for their titles
                recordings = api.getAssets("type=pvr", null).data?.assets.orEmpty().filterIsInstance<ShortPvr>()
                view.showUsage(result.data.usedDuration, result.data.maxDuration)
                view.showRecordings(recordings)
            }
        }
    }

    /** Shows the recordings whose title contains [query]; an empty query shows all. */
    fun search(query: String) = view.showRecordings(recordings.filter { query.isBlank() || it.title.contains(query, ignoreCase = true) })
}
