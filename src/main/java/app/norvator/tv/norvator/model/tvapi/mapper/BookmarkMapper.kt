/*
 * Wraps each asset id in the response's bookmarks list as a ShortBookmark, keeping list order and
 * any duplicate ids.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.response.ShortBookmarkResponse

object BookmarkMapper {
    fun map(source: ShortBookmarkResponse): List<ShortBookmark> {
        return source.bookmarks.map { assetId -> ShortBookmark(assetId) }
    }
}
