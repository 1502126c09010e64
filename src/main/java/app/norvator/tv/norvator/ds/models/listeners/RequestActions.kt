package app.norvator.tv.norvator.ds.models.listeners

import java.io.Serializable

/**
 * What to do once the parental PIN is entered, and what if it is not.
 */
class RequestActions(val onGranted: Runnable, val onDenied: Runnable? = null) : Serializable
