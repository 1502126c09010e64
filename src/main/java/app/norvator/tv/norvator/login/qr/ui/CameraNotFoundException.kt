/*
 * Exception raised when no camera is available, carrying a required message.
 */
package app.norvator.tv.norvator.login.qr.ui

class CameraNotFoundException(override val message: String): Exception(message)
