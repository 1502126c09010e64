/*
 * Reads the session manager from ChromecastHolder on every access, so each member does nothing or
 * reports no session until the framework has been set up. A session that exists but is not
 * connected counts as no session.
 */
package app.norvator.tv.norvator.playback.cast

import app.norvator.tv.norvator.playback.chromecast.ChromecastHolder
import com.google.android.gms.cast.CastDevice
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The connection to a Cast device, through the Cast framework's session manager.
 */
@Singleton
class CastSession @Inject constructor() {
    private val sessionManager get() = ChromecastHolder.castContext?.sessionManager

    /** The framework's session while it is connected. */
    val session: com.google.android.gms.cast.framework.CastSession?
        get() = sessionManager?.currentCastSession?.takeIf { it.isConnected }

    val isConnected: Boolean
        get() = session != null

    fun start(device: CastDevice) {
        sessionManager?.startSession(device)
    }

    fun end() {
        // Passing true to endCurrentSession also stops casting on the receiver.
        sessionManager?.endCurrentSession(true)
    }
}
