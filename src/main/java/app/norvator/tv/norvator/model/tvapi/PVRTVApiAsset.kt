/*
 * Adds realSid, a start timestamp string and a reassignable Recording, null by default, to
 * TVApiAssetConverterModel.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.tvapi.response.TVApiAssetType

class PVRTVApiAsset(
    type: TVApiAssetType,
    val realSid: Int,
    val startTimestamp: String,
    var recording: Recording? = null
) : TVApiAssetConverterModel(type)
