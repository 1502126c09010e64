package app.norvator.tv.norvator.playback.cast

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The connection to a Cast device. None is ever connected here: the Cast framework is a stand-in
 * without devices.
 */
@Singleton
class CastSession @Inject constructor() {
    var isConnected: Boolean = false
        private set

    fun end() {
        isConnected = false
    }
}
