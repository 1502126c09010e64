/*
 * Shows the user's devices grouped into decoder and smart TV sections so one can be picked. A
 * presenter does the loading and handles the pick. onCreate builds the presenter, reads the launch
 * extras, shows a spinner and asks for devices. The presenter then calls back into showDevices
 * with the list and into finishSelection when done. The extras decide whether the user may back
 * out and whether all activities are recreated on finish.
 */
package app.norvator.tv.norvator.stb.selection

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.tracking.screen.TrackedScreen
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.DeviceType
import app.norvator.tv.norvator.tvapi.view.CastButton
import nl.wellaria.tnd.R

/**
 * ScreenName: selectstb_page
 */
class StbSelectionActivity :
    BaseActivity(),
    TrackedScreen,
    StbSelectionView {

    /**
     * Set only when the ENABLE_CANCEL extra is present; while false, back presses are swallowed so
     * the screen cannot be left without finishing a selection.
     */
    private var cancelEnabled: Boolean = false
    private var shouldRecreateActivities: Boolean = true
    private var dataProvider: DataProvider = ExApplication.dataProvider

    override fun getPageName() = "selectstb_page"
    override fun getCastButton(): CastButton = findViewById(ViewIds.cast_button)

    lateinit var presenter: StbPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stb_selection_activity)

        // Created before loadDevices and before any list is built, since buildItems and the
        // adapter both call into it.
        presenter = StbPresenterImpl(dataProvider, this, screenDependencies, lifecycleScope)

        handleExtras(intent.extras)
        findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar).show()
        presenter.loadDevices()
        setupCastButton()
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun handleExtras(bundle: Bundle?) {
        if (bundle == null) return
        if (bundle.containsKey(ENABLE_CANCEL)) {
            cancelEnabled = true
            findViewById<Toolbar>(ViewIds.toolbar).visibility = View.VISIBLE

            setSupportActionBar(findViewById(ViewIds.toolbar))

            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.select_stb)
        }
        // Read even when cancel is not enabled; a missing key keeps the default of true.
        shouldRecreateActivities = bundle.getBoolean(SHOULD_RECREATE_ACTIVITIES_KEY, true)
    }

    override fun onBackPressed() {
        if (!cancelEnabled) return
        super.onBackPressed()
    }

    override fun showDevices(list: List<DeviceEntry>) {
        findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar).hide()
        // On an empty list the spinner is hidden but no adapter is attached, so the screen stays
        // blank.
        if (list.isEmpty()) return
        val items = buildItems(list)
        val itemsAdapter = StbSelectionAdapter(items, presenter)
        findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.recycler_view).adapter = itemsAdapter
    }

    override fun finishSelection() {
        if (shouldRecreateActivities) {
            ExApplication.recreateActivities()
        }
        // The result reflects whether the presenter reports a selected device, not how the screen
        // was closed.
        val resultCode = if (presenter.isDeviceSelected()) Activity.RESULT_OK else Activity.RESULT_CANCELED
        setResult(resultCode)
        finish()
    }

    /**
     * Puts STB entries first and CTV entries second, each group under a header item only when it
     * is non-empty; other device types are dropped. One STB and two CTVs give five items: header,
     * STB, header, CTV, CTV. Header items use id "label", a null entry and are never marked
     * current.
     */
    private fun buildItems(list: List<DeviceEntry>): List<DeviceItem> {
        val result = mutableListOf<DeviceItem>()
        val currentStbId = presenter.currentDeviceId()
        val stbItems = list.filter { it.deviceType == DeviceType.STB }.map {
            DeviceItem(it.id, it.name, it, it.id == currentStbId)
        }
        val ctvItems = list.filter { it.deviceType == DeviceType.CTV }.map {
            DeviceItem(it.id, it.name, it, it.id == currentStbId)
        }
        if (stbItems.isNotEmpty()) {
            result += DeviceItem("label", getString(R.string.tv_decoders_label), null, false)
            result += stbItems
        }
        if (ctvItems.isNotEmpty()) {
            result += DeviceItem("label", getString(R.string.smart_tv_label), null, false)
            result += ctvItems
        }
        return result
    }

    companion object {
        /**
         * Only the presence of this key is checked; its value is ignored.
         */
        val ENABLE_CANCEL = "enableCancel"

        // Extra telling whether activities are recreated once the selection is finished (defaults to true)
        private val SHOULD_RECREATE_ACTIVITIES_KEY = "SHOULD_RECREATE_ACTIVITIES_KEY"
    }
}
