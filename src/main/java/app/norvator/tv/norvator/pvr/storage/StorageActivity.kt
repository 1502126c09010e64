/*
 * Shows the recording storage overview. onCreate sets the layout, title and toolbar, then adds a
 * StorageView, wires the search field and sets up the cast button. The StorageView's presenter is
 * kept so that search text can be forwarded to it. The public setters let other code configure the
 * circular progress bar's maximum, its animated value and its label format. They only work after
 * setContentView has run.
 */
package app.norvator.tv.norvator.pvr.storage

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.SearchView
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.tvapi.view.CastButton
import app.norvator.tv.norvator.tvapi.view.CircleProgressBar
import nl.wellaria.tnd.R

class StorageActivity : BaseActivity() {

    /**
     * Assigned in initStorageView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var storagePresenter: StoragePresenter<*>

    fun setMaxProgress(maxProgress: Int) {
        // The view is looked up by id on every call, so this returns null and fails before the
        // layout is set.
        findViewById<CircleProgressBar>(ViewIds.circleProgress).maxValue = maxProgress.toFloat()
    }

    fun setProgressAnimated(animatedProgress: Int) {
        findViewById<CircleProgressBar>(ViewIds.circleProgress).setValueAndAnimate(animatedProgress.toFloat())
    }

    override fun getLayoutId(): Int {
        return R.layout.storage_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        title = getString(R.string.npvr_storage_overview)
        setupToolbar()
        initStorageView()
        initSearch()
        setupCastButton()
    }

    override fun getTrackingName(): String {
        return "pvrstorage_page"
    }

    private fun initStorageView() {
        // The view is built first, and its presenter is captured before the view is added to the
        // container.
        val storageView = StorageView(this)
        storagePresenter = storageView.storagePresenter
        findViewById<ViewGroup>(R.id.data_container).addView(storageView)
    }

    private fun initSearch() {
        findViewById<SearchView>(ViewIds.searchView)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Submitting and every text change both forward the query to the presenter.
                // Returning true marks the event as handled.
                override fun onQueryTextSubmit(s: String): Boolean {
                    storagePresenter.search(s)
                    return true
                }

                override fun onQueryTextChange(s: String): Boolean {
                    storagePresenter.search(s)
                    return true
                }
            })
    }

    override fun getCastButton(): CastButton {
        return findViewById(ViewIds.cast_button)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button finishes this activity instead of navigating up.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The converter turns the bar's raw float value into its displayed text.
     */
    fun setValueConverter(valueConverter: (Float) -> String) {
        findViewById<CircleProgressBar>(ViewIds.circleProgress).valueConverter = valueConverter
    }

}
