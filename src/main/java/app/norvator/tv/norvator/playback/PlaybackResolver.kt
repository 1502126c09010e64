/*
 * Turns identifiers, converter results and the Cast session's current item into MediaIdentifier
 * values or TV API asset ids. Only assetIdFor and loadVodConverter reach the server. resolve,
 * toMediaIdentifier and create answer from what they are given or from the cast controller.
 * Failures come back as an ErrorResult, a failed Single or an exception in the flow.
 */
package app.norvator.tv.norvator.playback

import android.app.Activity
import android.os.Bundle
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.TVApiAssetConverterModel
import app.norvator.tv.norvator.model.tvapi.VODTVApiAsset
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking

/**
 * Finds what to play: for an asset, for a VOD title of the old id scheme, and for the item the
 * Cast device plays.
 */
object PlaybackResolver {

    /**
     * Wraps the id as an ASSET identifier in a SuccessResult at once, with no server call.
     */
    fun resolve(dataProvider: DataProvider, assetId: String): Single<Result<MediaIdentifier>> =
        Single.just(SuccessResult(MediaIdentifier(MediaIdentifier.Type.ASSET, assetId)))

    /**
     * The TV API asset id of what the identifier names. A VOD title from the converter has the old
     * id scheme's number, which the server converts back; a title from its asset has its asset id.
     */
    fun assetIdFor(mediaIdentifier: MediaIdentifier, dataProvider: DataProvider): Flow<String> = flow {
        // Only a VOD id made of digits goes to the server: VOD "12345" is looked up, while VOD
        // "a-12" and every ASSET id pass through unchanged.
        emit(if (mediaIdentifier.type == MediaIdentifier.Type.VOD && mediaIdentifier.assetId.all { it.isDigit() }) {
            // A null lookup becomes an IllegalStateException inside the flow, which reaches
            // whoever collects it, as first() does.
            dataProvider.tvApi().getVodAssetId(mediaIdentifier.assetId).get()
                ?: throw IllegalStateException("No asset for VOD ${mediaIdentifier.assetId}")
        } else mediaIdentifier.assetId)
    }

    /**
     * runBlocking bridges the suspend call into the Single, and subscribeOn moves that blocking
     * onto an io thread instead of the subscriber's.
     */
    fun loadVodConverter(dataProvider: DataProvider, vodId: String): Single<Result<TVApiAssetConverterModel>> =
        Single.fromCallable { runBlocking { dataProvider.tvApi().convertToTvApi(vodId) } }.subscribeOn(Schedulers.io())

    fun toMediaIdentifier(dataProvider: DataProvider, converter: TVApiAssetConverterModel): Result<MediaIdentifier> =
        if (converter is VODTVApiAsset) SuccessResult(MediaIdentifier(MediaIdentifier.Type.VOD, converter.id.toString()))
        else ErrorResult(IllegalArgumentException("Cannot play a ${converter.type}"))

    /**
     * The item the Cast session plays, for the Cast notification; fails when nothing is cast.
     */
    fun create(savedInstanceState: Bundle?, activity: Activity, dataProvider: DataProvider): Single<MediaIdentifier> {
        val assetId = ExApplication.component.castController().currentAssetId
            ?: return Single.error(IllegalStateException("Nothing is cast"))
        return Single.just(MediaIdentifier(MediaIdentifier.Type.ASSET, assetId))
    }
}
