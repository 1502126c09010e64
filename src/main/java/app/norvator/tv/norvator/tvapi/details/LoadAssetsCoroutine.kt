/*
 * Runs inside the view model's asset state launcher, which supplies the source used for progress
 * and availability; the caller's map is filled in place and then handed to the data provider.
 */
package app.norvator.tv.norvator.tvapi.details

import app.norvator.tv.norvator.assets.AssetRowBuilder
import app.norvator.tv.norvator.assetstate.AssetDetailsState
import app.norvator.tv.norvator.assetstate.AssetStateMapper
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.ShortAsset

// Builds the state of the main asset and of every asset in the rows, then publishes the map.
internal suspend fun loadAssets(viewModel: TvApiDetailsViewModel, assetDetails: HashMap<String, AssetDetailsState>, asset: ShortAsset, mapper: AssetStateMapper, rows: List<DetailsAssetRow>) {
    // With no launcher set, nothing is built or published.
    viewModel.assetStateLauncher?.launch { source ->
        assetDetails[asset.id] = AssetDetailsState(
            asset.id,
            AssetRowBuilder.buildTagsState(asset, mapper),
            AssetRowBuilder.buildProgressState(asset, source),
            AssetRowBuilder.buildAvailabilityState(asset, source)
        )

        // Entries are keyed by id, so a duplicate id keeps the last state written, even over the
        // main asset.
        rows.forEach { row ->
            row.nextAssetsModel.assets.forEach { asset ->
                assetDetails[asset.id] = AssetDetailsState(
                    asset.id,
                    AssetRowBuilder.buildTagsState(asset, mapper),
                    AssetRowBuilder.buildProgressState(asset, source),
                    AssetRowBuilder.buildAvailabilityState(asset, source)
                )
            }
        }

        viewModel.dataProvider.setValue(assetDetails)
    }
}
