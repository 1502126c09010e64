/*
 * Maps a converted asset to its media identifier; for a VOD model carrying a vod, it also starts a
 * view-model-scope coroutine that fetches details for the given asset and posts them, wrapped, to
 * the current channel live data.
 */
package app.norvator.tv.norvator.tvapi.details

import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.common.ValueWrapper
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.TVApiAssetConverterModel
import app.norvator.tv.norvator.model.tvapi.VODTVApiAsset
import app.norvator.tv.norvator.playback.MediaIdentifier
import app.norvator.tv.norvator.tvapi.TvApiAssetMapper
import io.reactivex.functions.Function
import kotlinx.coroutines.launch

internal class VodPlaybackMapper(private val viewModel: TvApiDetailsViewModel, private val asset: ShortAsset) :
    Function<TVApiAssetConverterModel, MediaIdentifier> {
    override fun apply(model: TVApiAssetConverterModel): MediaIdentifier {
        val vod = (model as? VODTVApiAsset)?.vod
        if (vod != null) {
            // Fetches the VOD details in the background and publishes the result.
            viewModel.viewModelScope.launch {
                viewModel.currentChannelLiveData.setValue(ValueWrapper.wrap(viewModel.currentAssetLiveData.fetch(vod, asset)))
            }
        }
        // Returned at once, before that fetch completes, and for non-VOD models too.
        return TvApiAssetMapper.toMediaIdentifier(model)
    }
}
