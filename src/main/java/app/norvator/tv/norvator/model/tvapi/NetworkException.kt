/*
 * Open RuntimeException that keeps the given Throwable as its cause.
 */
package app.norvator.tv.norvator.model.tvapi

open class NetworkException(error: Throwable) :
    RuntimeException(error)
