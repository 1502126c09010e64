/*
 * Two banner placements: while playback is paused, or overlaid on it.
 */
package app.norvator.tv.norvator.model

/**
 * Where a banner shows around the player.
 */
enum class PlayerBannerType {
    PAUSE,
    OVERLAY
}
