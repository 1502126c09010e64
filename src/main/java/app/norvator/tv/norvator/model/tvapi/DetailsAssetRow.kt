/*
 * Models a details-screen row holding a collection row and its next-assets model; updates build
 * new rows with copied asset lists, and diffToBundle reports model changes as a payload.
 */
package app.norvator.tv.norvator.model.tvapi

import android.os.Bundle
import app.norvator.tv.norvator.model.utils.Diffable
import java.io.Serializable

data class DetailsAssetRow(
    var nextAssetsModel: NextAssetsModel,
    val collectionRow: CollectionRow
) : Diffable {

    /**
     * Computed once at construction; a missing collection or image type falls back to PORTRAIT.
     */
    val imageType: AdapterImageType = collectionRow.collection?.imageType ?: AdapterImageType.PORTRAIT

    override fun diffToBundle(oldItem: Any): Bundle? {
        // Null when the old item is another type; otherwise an empty bundle unless the assets
        // model differs and is Serializable.
        val oldDetailsAssetRow = oldItem as? DetailsAssetRow ?: return null
        val payload = Bundle()

        val model: Any = nextAssetsModel
        if (model != oldDetailsAssetRow.nextAssetsModel && model is Serializable)
            payload.putSerializable(KEY_NEXT_ASSETS, model)

        return payload
    }

    val title: String
        get() = collectionRow.rowTitle.orEmpty().insertArgs(collectionRow.labelParams?.firstOrNull().orEmpty())

    val type: Type
        get() = when {
            // Checked in order and the first match wins, so a query with "futureepisodes" maps to
            // TV_GUIDE before the broader "episodes" check can claim it.
            collectionRow.query.contains(QUERY_TYPE_REPLAY) -> Type.REPLAY
            collectionRow.query.contains(QUERY_TYPE_TV_GUIDE) -> Type.TV_GUIDE
            collectionRow.query.contains(QUERY_TYPE_SERIES) -> Type.SEASON
            collectionRow.query.contains(QUERY_TYPE_SEASON) -> Type.SEASON
            else -> Type.OTHER
        }

    fun mutate(nextAssetsModel: NextAssetsModel = this.nextAssetsModel): DetailsAssetRow {
        // Copying the asset list means the new row never shares it with the argument;
        // collectionRow is shared.
        return DetailsAssetRow(
            NextAssetsModel(
                nextAssetsModel.nextAsset,
                ArrayList(nextAssetsModel.assets),
                nextAssetsModel.seriesGrouped
            ),
            collectionRow
        )
    }

    fun removeAssetFromModel(assetToRemove: ShortAsset): DetailsAssetRow {
        val currentModel = nextAssetsModel
        // Drops every asset whose id matches, leaving this row unchanged.
        val newAssets = currentModel.assets.filter { it.id != assetToRemove.id }
        return mutate(NextAssetsModel(currentModel.nextAsset, newAssets, currentModel.seriesGrouped))
    }

    enum class Type {
        REPLAY, TV_GUIDE, SEASON, OTHER
    }

    companion object {
        const val KEY_NEXT_ASSETS = "key_next_assets"
        const val QUERY_TYPE_REPLAY = "replayepisodes"
        const val QUERY_TYPE_TV_GUIDE = "futureepisodes"
        const val QUERY_TYPE_SERIES = "npvr,series"
        const val QUERY_TYPE_SEASON = "episodes"
    }
}
