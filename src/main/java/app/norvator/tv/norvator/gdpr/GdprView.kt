/*
 * Navigation calls a consent screen implements: start list, details, close.
 */
package app.norvator.tv.norvator.gdpr

/**
 * The consent settings screen: the list of consents, or one consent's details.
 */
interface GdprView {
    fun showStartScreen()
    fun close()
    fun showConsentDetail(consentId: String)
}
