/*
 * Extends the converter model, passing null as its second argument, and adds realSid and an
 * optional mutable channel.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.tvapi.response.TVApiAssetType

class StationTVApiAsset(type : TVApiAssetType, val realSid: Int, var channel: Channel? = null) : TVApiAssetConverterModel(type, null)
