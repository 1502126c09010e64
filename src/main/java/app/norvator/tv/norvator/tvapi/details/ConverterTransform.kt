package app.norvator.tv.norvator.tvapi.details

import app.norvator.tv.norvator.assets.converter.AssetFlowConverter
import app.norvator.tv.norvator.model.tvapi.TVApiAssetConverterModel
import f.b.e0
import f.b.z

internal object ConverterTransform : e0 {

    /**
     * Hands the whole stream to AssetFlowConverter; this object adds no logic.
     */
    override fun a(it: z<TVApiAssetConverterModel>): z<TVApiAssetConverterModel> = AssetFlowConverter.convert(it)
}
