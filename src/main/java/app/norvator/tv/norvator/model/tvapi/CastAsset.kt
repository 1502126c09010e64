package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

/**
 * An asset as it is sent to the Cast receiver: the channel it plays on, if any, and how.
 */
data class CastAsset(val asset: ShortAsset, val channel: ShortChannel?, val streamType: StreamType) : Serializable
