/*
 * PlayerModule is a singleton that keeps one PlaybackDataSource and one PlayerSettings behind
 * PlayerComponents. Every caller of playerComponents gets the same instances and so sees the same
 * position and duration. The seek step defaults to 30000 ms.
 */
package app.norvator.tv.norvator.player

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Where the player's position comes from, and how far a seek button jumps.
 */
interface PlayerComponents {
    fun getDataSource(): PlaybackDataSource
    fun getSettings(): PlayerSettings
}

/** The position and length of what plays, in milliseconds. */
class PlaybackDataSource {
    var position: Long = 0L
    var duration: Long = 0L
}

class PlayerSettings(val seekStepMillis: Long = 30_000L)

/**
 * The player's shared parts: one data source for the seek bars and the Cast controller.
 */
@Singleton
class PlayerModule @Inject constructor() {
    private val components = object : PlayerComponents {
        private val dataSource = PlaybackDataSource()
        private val settings = PlayerSettings()
        override fun getDataSource() = dataSource
        override fun getSettings() = settings
    }

    fun playerComponents(): PlayerComponents = components
}
