/*
 * Subtype of NetworkException, so handlers for NetworkException also catch it.
 */
package app.norvator.tv.norvator.model.tvapi

class NoNetworkException(error: Throwable) :
    NetworkException(error)
