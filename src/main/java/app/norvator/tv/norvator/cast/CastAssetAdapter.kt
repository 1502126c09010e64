/*
 * Shows one full-size, center-cropped portrait image per cast asset and reports taps to onSelected
 * by adapter position. setItems copies the list, so later changes to the caller's list do not
 * reach the adapter until it is set again.
 */
package app.norvator.tv.norvator.cast

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ds.glide.loadImage
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality

/**
 * The cast controller's pages: an image of each asset in the cast list; tapping one selects it.
 */
class CastAssetAdapter(private val onSelected: (Int) -> Unit) : RecyclerView.Adapter<CastAssetAdapter.Holder>() {

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    private val items = ArrayList<CastAsset>()

    fun setItems(items: List<CastAsset>) {
        this.items.clear()
        this.items.addAll(items)
        /**
         * Every page is redrawn, because the old and new lists are not compared.
         */
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        scaleType = ImageView.ScaleType.CENTER_CROP
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val asset = items[position].asset
        loadImage(holder.image, asset.images.getImageAndPickQuality(AssetImageType.PORTRAIT)?.url)
        holder.image.contentDescription = asset.title
        // The position is read at tap time, not bind time, so it stays right after items move. It
        // can be NO_POSITION while the holder is detached.
        holder.image.setOnClickListener { onSelected(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = items.size
}
