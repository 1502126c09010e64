/*
 * Lets the user pick the TV device to work with. The presenter loads the account's devices into
 * the view, the adapter shows its rows as single-choice items, and a tap saves the chosen id to a
 * private preferences file and ends the selection. Group-label rows have no entry and cannot be
 * chosen. Other code can read the same file and key through the public constants.
 */
package app.norvator.tv.norvator.stb.selection

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.base.ScreenDependencies
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The screen side of the presenter: it receives the raw device list and is told when a device has
 * been saved.
 */
interface StbSelectionView {
    fun showDevices(list: List<DeviceEntry>)
    fun finishSelection()
}

/**
 * Which TV box or smart TV the app works with: the account's devices from the TV API server, the
 * one chosen kept on this device.
 */
interface StbPresenter {
    fun loadDevices()
    fun select(item: DeviceItem)
    fun isDeviceSelected(): Boolean
    fun currentDeviceId(): String?
}

/** A row of the list: a device, or a group label when [entry] is null. */
data class DeviceItem(val id: String, val name: String, val entry: DeviceEntry?, val selected: Boolean)

class StbPresenterImpl(
    private val dataProvider: DataProvider,
    private val view: StbSelectionView,
    private val dependencies: ScreenDependencies,
    private val scope: CoroutineScope
) : StbPresenter {

    private val prefs = dependencies.activity.getSharedPreferences(PREFS, android.content.Context.MODE_PRIVATE)

    override fun loadDevices() {
        scope.launch {
            val result = dataProvider.tvApi().getDevices()
            // Any result that is not a SuccessResult shows an empty list rather than an error.
            view.showDevices((result as? SuccessResult)?.data?.devices.orEmpty())
        }
    }

    override fun select(item: DeviceItem) {
        // Tapping a group label saves nothing and leaves the screen open.
        item.entry ?: return
        prefs.edit().putString(KEY_DEVICE, item.id).apply()
        view.finishSelection()
    }

    override fun isDeviceSelected(): Boolean = currentDeviceId() != null

    override fun currentDeviceId(): String? = prefs.getString(KEY_DEVICE, null)

    companion object {
        const val PREFS = "stb_selection"
        const val KEY_DEVICE = "deviceId"
    }
}

class StbSelectionAdapter(private val items: List<DeviceItem>, private val presenter: StbPresenter) :
    RecyclerView.Adapter<StbSelectionAdapter.Holder>() {

    class Holder(val text: CheckedTextView) : RecyclerView.ViewHolder(text)

    /**
     * Android's built-in single-choice row has a CheckedTextView as its root, and the cast depends
     * on that.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_single_choice, parent, false) as CheckedTextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = item.name
        holder.text.isChecked = item.selected
        /**
         * Label rows are disabled, and select would ignore them anyway.
         */
        holder.text.isEnabled = item.entry != null
        holder.text.setOnClickListener { presenter.select(item) }
    }

    override fun getItemCount() = items.size
}
