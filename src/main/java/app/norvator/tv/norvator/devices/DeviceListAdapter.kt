/*
 * Binds a fixed list of devices into simple text rows. Taps are enabled only on rows that may be
 * removed and are not this device.
 */
package app.norvator.tv.norvator.devices

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.model.tvapi.DeviceEntry

/**
 * The account's devices, one a row; tapping a removable device hands it to [listener]. The row of
 * [currentDevice] (this device) is marked and cannot be picked.
 */
class DeviceListAdapter(
    private val devices: List<DeviceEntry>,
    private val listener: ResultListener<DeviceEntry>,
    private val currentDevice: String?
) : RecyclerView.Adapter<DeviceListAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * Uses the platform's single-TextView row layout, so the holder casts the view straight to
     * TextView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val device = devices[position]
        /**
         * A null currentDevice matches no device that has a non-null id.
         */
        val current = device.id == currentDevice
        holder.text.text = device.name + (if (current) " (this device)" else "")
        holder.text.isEnabled = device.removable && !current
        /**
         * Set on every bind, null included, because holders are reused; otherwise a recycled row
         * would keep an earlier device's listener.
         */
        holder.text.setOnClickListener(if (holder.text.isEnabled) View.OnClickListener { listener.give(device) } else null)
    }

    override fun getItemCount() = devices.size
}
