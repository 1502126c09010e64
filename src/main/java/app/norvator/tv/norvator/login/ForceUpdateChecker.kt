/*
 * Compares the app's version code with the server's minimum: for example, 41 against a minimum of
 * 42 returns true, meaning an update is required.
 */
package app.norvator.tv.norvator.login

import app.norvator.tv.norvator.ds.providers.DataProvider

/**
 * Whether this app version is older than the oldest the server still serves.
 */
class ForceUpdateChecker(private val dataProvider: DataProvider) {
    fun check(versionCode: Int): Boolean = versionCode < dataProvider.serverParams().minVersionCode
}
