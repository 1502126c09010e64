/*
 * Adapts asset converter models through AssetFlowConverter, so an Rx Single chain can apply it
 * with compose; the transformer holds no state.
 */
package app.norvator.tv.norvator.tvapi.details

import app.norvator.tv.norvator.assets.converter.AssetFlowConverter
import app.norvator.tv.norvator.model.tvapi.TVApiAssetConverterModel
import io.reactivex.Single
import io.reactivex.SingleTransformer

internal object ConverterTransform : SingleTransformer<TVApiAssetConverterModel, TVApiAssetConverterModel> {

    override fun apply(it: Single<TVApiAssetConverterModel>): Single<TVApiAssetConverterModel> = AssetFlowConverter.convert(it)
}
