package app.norvator.tv.norvator.playback.root

/**
 * Why playback is refused on this device: it is rooted, or runs an emulator.
 */
enum class RootType { ROOTED, EMULATOR }
