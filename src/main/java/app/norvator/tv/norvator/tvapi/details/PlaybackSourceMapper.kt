/*
 * Maps a converted asset to a media identifier for playback: VOD models go through
 * PlaybackIntents.fromVod, and any other model yields null.
 */
package app.norvator.tv.norvator.tvapi.details

import app.norvator.tv.norvator.model.tvapi.TVApiAssetConverterModel
import app.norvator.tv.norvator.model.tvapi.VODTVApiAsset
import app.norvator.tv.norvator.playback.MediaIdentifier
import app.norvator.tv.norvator.playback.PlaybackIntents
import io.reactivex.functions.Function

internal object PlaybackSourceMapper : Function<TVApiAssetConverterModel, MediaIdentifier> {
    override fun apply(model: TVApiAssetConverterModel): MediaIdentifier? {
        return if (model is VODTVApiAsset) {
            // A VOD model must carry a vod here, or this throws NullPointerException.
            PlaybackIntents.fromVod(model.vod!!)
        } else {
            null
        }
    }
}
