package app.norvator.tv.norvator.recording

/**
 * The recording state of an asset on the details screen.
 */
enum class AssetDetailsState { NOT_RECORDABLE, RECORDABLE, RECORDED }
