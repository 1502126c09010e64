/*
 * Notification from the server that holds its source and optional assets; it is always built with
 * a null reference id.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource

class NotifyResponse(
    val notifySource: NotifySource,
    val assets: List<ShortAsset>? = null
): MessageResponse(null)
