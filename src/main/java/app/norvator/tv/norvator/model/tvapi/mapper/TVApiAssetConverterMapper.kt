/*
 * Chooses a concrete asset model from the response type, taking only the identifier fields that
 * type needs. It falls back to an unrecognized asset when a required field is null.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AppTVApiAsset
import app.norvator.tv.norvator.model.tvapi.EPGProgramTVApiAsset
import app.norvator.tv.norvator.model.tvapi.EPGSeriesTVApiAsset
import app.norvator.tv.norvator.model.tvapi.PVRTVApiAsset
import app.norvator.tv.norvator.model.tvapi.StationTVApiAsset
import app.norvator.tv.norvator.model.tvapi.TVApiAssetConverterModel
import app.norvator.tv.norvator.model.tvapi.UnrecognizedTVApiAsset
import app.norvator.tv.norvator.model.tvapi.VODSeriesTVApiAsset
import app.norvator.tv.norvator.model.tvapi.VODSingleTVApiAsset
import app.norvator.tv.norvator.model.tvapi.response.ConverterFromTVApiResponse
import app.norvator.tv.norvator.model.tvapi.response.TVApiAssetType

object TVApiAssetConverterMapper {
    fun map(source: ConverterFromTVApiResponse): TVApiAssetConverterModel {
        try {
            // The when has no else branch, so each TVApiAssetType value has its own case. APP
            // reads no identifier and cannot reach the fallback.
            return when (source.type) {
                TVApiAssetType.VOD -> VODSingleTVApiAsset(source.type, source.id!!)
                TVApiAssetType.EPG_SERIES -> EPGSeriesTVApiAsset(source.type, source.id!!)
                TVApiAssetType.VOD_SERIES -> VODSeriesTVApiAsset(source.type, source.id!!)
                // PVR needs both realSid and startTimestamp, so a null in either one leads to the
                // fallback.
                TVApiAssetType.PVR -> PVRTVApiAsset(source.type, source.realSid!!, source.startTimestamp!!)
                TVApiAssetType.STATION -> StationTVApiAsset(source.type, source.realSid!!)
                TVApiAssetType.EPG_PROGRAM -> EPGProgramTVApiAsset(source.type, source.locId!!)
                TVApiAssetType.APP -> AppTVApiAsset(source.type)
            }
        } catch (e: NullPointerException) {
            return UnrecognizedTVApiAsset(source.type)
        }
    }
}
