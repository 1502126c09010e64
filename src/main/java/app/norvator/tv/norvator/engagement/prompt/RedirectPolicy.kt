/*
 * Allows redirects exactly while the session holds a saved login token, as Session.isActive
 * reports.
 */
package app.norvator.tv.norvator.engagement.prompt

import app.norvator.tv.norvator.ds.providers.DataProvider
import javax.inject.Inject

/**
 * When the app may take the user elsewhere (engagement prompts, re-login): only while logged in.
 */
class RedirectPolicy @Inject constructor() {
    fun isAllowed(dp: DataProvider): Boolean = dp.session().isActive()
}
