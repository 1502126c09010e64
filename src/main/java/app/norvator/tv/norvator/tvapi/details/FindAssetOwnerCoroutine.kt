/*
 * Fetches asset owners from the repository, stores them on the view model and reports the one
 * matching the asset id; on failure the callback never runs.
 */
package app.norvator.tv.norvator.tvapi.details

import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.SuccessResult

internal suspend fun findAssetOwner(viewModel: TvApiDetailsViewModel, assetId: String, callback: (AssetOwner?) -> Unit) {
    val ownersResults = viewModel.repository.ownerRepository.fetchAssetOwners()
    when (ownersResults) {
        is SuccessResult -> {
            viewModel.setAssetOwners(ownersResults.data)
            // Searches the stored list and yields null when no id matches.
            callback(viewModel.assetOwners?.find { assetOwner -> assetOwner.id == assetId })
        }
        else -> viewModel.handleResultError(ownersResults)
    }
}
