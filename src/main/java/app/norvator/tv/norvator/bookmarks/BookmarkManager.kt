/*
 * Toggles a bookmark by first reading the account's bookmark list from the TV API, so the choice
 * rests on the server's list, not on local state.
 */
package app.norvator.tv.norvator.bookmarks

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.data
import io.reactivex.disposables.CompositeDisposable

/**
 * Adds an asset to the account's bookmarks or takes it off, as the server's list says.
 */
class BookmarkManager(private val dataProvider: DataProvider, @Suppress("UNUSED_PARAMETER") disposables: CompositeDisposable) {

    /** [done] gets whether the asset is bookmarked now and the message to show. */
    suspend fun toggleBookmark(asset: ShortAsset, pageId: String, done: (Boolean, String) -> Unit) {
        val api = dataProvider.tvApi()
        val translator = dataProvider.translator()
        // When the list read gives no data, the method returns without calling done, so the caller
        // hears nothing.
        val bookmarked = api.getBookmarks().data?.any { it.assetId == asset.id } ?: return
        val result = if (bookmarked) api.removeBookmark(asset.id) else api.addBookmark(asset.id)
        // On failure, done gets the unchanged state and an error text. On success it gets the
        // flipped state and the matching added or removed text.
        if (result !is SuccessResult) {
            done(bookmarked, translator.translate("sg.ui.error.bookmark"))
            return
        }
        done(!bookmarked, translator.translate(if (bookmarked) "sg.ui.notification.bookmark.removed" else "sg.ui.notification.bookmark.added"))
    }
}
