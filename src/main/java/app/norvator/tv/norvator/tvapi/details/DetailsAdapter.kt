/*
 * Shows the details screen as one vertical list: the current asset's entry first, when an asset is
 * set, then one entry per related row. Each setter stores its piece of state and redraws the whole
 * list. Each bind clears the reused LinearLayout and adds plain text views and buttons. Clicks go
 * to the Callback. Which action buttons appear depends on the asset's subtype and on the bookmark,
 * recording, reminder and rent state supplied by the setters. Genre labels start the field search
 * directly, without going through the callback.
 */
package app.norvator.tv.norvator.tvapi.details

import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.field_search.FieldSearchActivity
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.model.vod.VodQuery
import app.norvator.tv.norvator.recording.AssetDetailsState
import nl.wellaria.tnd.R

/**
 * The details screen's list: the shown asset with its genres (each opens the field search) and its
 * actions (bookmark, record, reminder, rent),
 * then one entry per related row with its assets and a button for the row's next page.
 */
class DetailsAdapter : RecyclerView.Adapter<DetailsAdapter.Holder>() {

    /**
     * Implemented by the screen; the adapter holds at most one and calls it from clicks.
     */
    interface Callback {
        fun onRowPlay(detailsAssetRow: DetailsAssetRow)
        fun onRowClicked(detailsAssetRow: DetailsAssetRow, doAfterLoad: () -> Unit)
        fun onRefresh()
        fun onVodSelected(shortVod: ShortVod)
        fun onPositionSelected(position: Int)
        fun onRent(rentModel: RentModel)
        fun onReset()
        fun onPvrSelected(shortPvr: ShortPvr)
        fun onToggleBookmark(shortAsset: ShortAsset)
        fun onRecord(shortAsset: ShortAsset)
        fun onToggleReminder(shortAsset: ShortAsset)
    }

    /**
     * Each entry is a single vertical LinearLayout whose children are rebuilt on every bind.
     */
    class Holder(val layout: LinearLayout) : RecyclerView.ViewHolder(layout)

    /**
     * Null until setCallback is called; until then the asset's action buttons are not added and
     * clicks on row assets do nothing.
     */
    private var callback: Callback? = null
    private var tabletMode = false
    private var channel: ShortChannel? = null
    private var asset: ShortAsset? = null
    private var rentModel: RentModel? = null
    private var rows: List<DetailsAssetRow> = emptyList()
    /**
     * Ids of the assets that have a reminder.
     */
    private var reminders: List<String> = emptyList()
    /**
     * Matched against the asset by assetId.
     */
    private var bookmarks: List<ShortBookmark> = emptyList()
    /**
     * Record state by asset id; an id missing here gets no record button.
     */
    private var recordedAssets: Map<String, AssetDetailsState> = emptyMap()
    /**
     * Only an entry of true shows a row's play-all button.
     */
    private var expandedMap: Map<CollectionRow, Boolean> = emptyMap()
    private var playing = false
    private var selectedPosition = RecyclerView.NO_POSITION

    fun setCallback(callback: Callback) { this.callback = callback }
    fun setTabletMode(tabletMode: Boolean) { this.tabletMode = tabletMode; refresh() }
    fun isTabletLayout() = tabletMode
    fun setChannel(channel: ShortChannel?) { this.channel = channel; refresh() }
    /**
     * A new asset also clears the selected position.
     */
    fun setCurrentAsset(asset: ShortAsset) { this.asset = asset; selectedPosition = RecyclerView.NO_POSITION; refresh() }
    fun setRentModel(rentModel: RentModel?) { this.rentModel = rentModel; refresh() }
    fun setRows(rows: List<DetailsAssetRow>) { this.rows = rows; refresh() }
    fun setReminders(reminders: List<String>) { this.reminders = reminders; refresh() }
    fun setBookmarks(bookmarks: List<ShortBookmark>) { this.bookmarks = bookmarks; refresh() }
    fun setRecordedAssets(recordedAssets: Map<String, AssetDetailsState>) { this.recordedAssets = recordedAssets; refresh() }
    fun setExpandedMap(expandedMap: Map<CollectionRow, Boolean>) { this.expandedMap = expandedMap; refresh() }
    fun setPlaying(playing: Boolean) { this.playing = playing; refresh() }
    fun setSelectedPosition(position: Int) { selectedPosition = position; refresh() }
    /**
     * Collapses every row and clears the selection.
     */
    fun reset() { selectedPosition = RecyclerView.NO_POSITION; expandedMap = emptyMap(); refresh() }
    /**
     * Rebinds every entry, and every setter calls it, so a single update redraws the whole list.
     */
    fun refresh() = notifyDataSetChanged()

    /**
     * The asset adds one entry before the rows, so an asset with 3 rows gives 4 entries and no
     * asset with 3 rows gives 3.
     */
    override fun getItemCount() = (if (asset == null) 0 else 1) + rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            val space = resources.getDimensionPixelSize(R.dimen.detailsBottomPadding)
            // Horizontal padding is the full dimension and vertical padding half of it, so 16px
            // gives 16 left and right and 8 top and bottom.
            setPadding(space, space / 2, space, space / 2)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Holders are reused, so the previous entry's views are removed first.
        holder.layout.removeAllViews()
        val shown = asset
        // With an asset, position 0 is the asset and position p is rows[p - 1], so position 2
        // shows rows[1]; without one, position p is rows[p].
        if (shown != null && position == 0) bindAsset(holder.layout, shown) else bindRow(holder.layout, rows[position - if (shown == null) 0 else 1])
    }

    private fun bindAsset(layout: LinearLayout, asset: ShortAsset) {
        // The title is the heading; channel and description follow only when present.
        layout.text(asset.title, true)
        channel?.let { layout.text(it.title) }
        asset.description?.let { layout.text(it) }
        // Each genre opens the field search for its titles
        (asset as? ShortVod)?.genres?.forEach { genre ->
            layout.text(genre.label).setOnClickListener {
                it.context.startActivity(Intent(it.context, FieldSearchActivity::class.java)
                    .putExtra(FieldSearchActivity.EXTRA_QUERY, VodQuery(genre.title, VodQuery.Field.GENRE)))
            }
        }
        // Genres are added even without a callback; everything below needs one.
        val cb = callback ?: return
        // Recordings get no bookmark button; for the rest the label shows whether the asset is
        // bookmarked.
        if (asset !is ShortPvr) {
            val bookmarked = bookmarks.any { it.assetId == asset.id }
            layout.button(if (bookmarked) R.string.details_bookmarked else R.string.details_bookmark) { cb.onToggleBookmark(asset) }
        }
        val state = recordedAssets[asset.id]
        // Only a known state other than NOT_RECORDABLE shows the record button, and RECORDED
        // changes its label.
        if (state != null && state != AssetDetailsState.NOT_RECORDABLE) {
            layout.button(if (state == AssetDetailsState.RECORDED) R.string.details_recorded else R.string.details_record) {
                // A recording opens as a PVR item, while other assets ask to be recorded.
                if (asset is ShortPvr) cb.onPvrSelected(asset) else cb.onRecord(asset)
            }
        }
        // Only programme guide entries can carry a reminder, and the label shows whether one is
        // set.
        if (asset is ShortEpg) {
            val reminded = reminders.contains(asset.id)
            layout.button(if (reminded) R.string.details_reminder_set else R.string.details_reminder) { cb.onToggleReminder(asset) }
        }
        // The rent button shows only for a rent model that is not rented yet.
        rentModel?.takeIf { !it.isRented }?.let { rent -> layout.button(rent.rentButtonText) { cb.onRent(rent) } }
    }

    private fun bindRow(layout: LinearLayout, row: DetailsAssetRow) {
        layout.text(row.title, true)
        row.nextAssetsModel.assets.forEach { rowAsset ->
            layout.text(rowAsset.title).setOnClickListener {
                // Only VOD and PVR assets react to a click; other types are ignored.
                when (rowAsset) {
                    is ShortVod -> callback?.onVodSelected(rowAsset)
                    is ShortPvr -> callback?.onPvrSelected(rowAsset)
                    else -> Unit
                }
            }
        }
        // Rows without a next page get neither extra button.
        if (row.nextAssetsModel.nextAsset != null) {
            // No follow-up work is passed after the next page loads.
            layout.button(R.string.details_more) { callback?.onRowClicked(row) {} }
            // Play-all appears only for rows marked expanded, on top of having a next page.
            if (expandedMap[row.collectionRow] == true) layout.button(R.string.details_all) { callback?.onRowPlay(row) }
        }
    }

    /**
     * Returns the TextView so callers can attach a click listener; headings are 18sp.
     */
    private fun LinearLayout.text(value: String, heading: Boolean = false) = TextView(context).also {
        it.text = value
        it.setTextColor(context.getColor(R.color.titleColor))
        if (heading) it.textSize = 18f
        addView(it)
    }

    /**
     * Resolves the string resource and adds the button like the String overload.
     */
    private fun LinearLayout.button(label: Int, onClick: () -> Unit) = button(context.getString(label), onClick)

    private fun LinearLayout.button(label: String, onClick: () -> Unit) = addView(Button(context).also {
        it.text = label
        it.setOnClickListener { onClick() }
    })
}
