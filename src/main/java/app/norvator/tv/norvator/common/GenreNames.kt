/*
 * Looks genre names up through the app-wide translator, so the context argument is never used.
 */
package app.norvator.tv.norvator.common

import android.content.Context
import app.norvator.tv.norvator.ExApplication

/**
 * Genre keys as the user reads them: the server's translation of "genre.<key>", else the key.
 */
object GenreNames {

    /**
     * For key "drama" the lookup key is "genre.drama"; the lambda supplies the bare key as the
     * fallback.
     */
    @JvmStatic
    fun getLocalizedGenre(@Suppress("UNUSED_PARAMETER") context: Context, key: String): String =
        ExApplication.component.translator().translate("genre.$key") { key }
}
