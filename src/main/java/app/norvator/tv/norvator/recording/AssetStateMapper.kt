/*
 * Maps an asset to its recording state on the details screen. It fetches the recorded ids from the
 * launcher on the first call and reuses them for later calls on this instance. With a null
 * launcher the set is empty, so only ShortPvr entries count as recorded.
 */
package app.norvator.tv.norvator.recording

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr

/**
 * Tells each asset's recording state from the recordings the launcher finds.
 */
class AssetStateMapper private constructor(private val launcher: AssetStateLauncher<*, *>?) {

    private var recorded: Set<String>? = null

    suspend fun stateOf(asset: ShortAsset): AssetDetailsState {
        val ids = recorded ?: launcher?.recordedIds().orEmpty().also { recorded = it }
        return when {
            asset is ShortPvr || asset.id in ids -> AssetDetailsState.RECORDED
            asset is ShortEpg && asset.isNpvrAvailable -> AssetDetailsState.RECORDABLE
            else -> AssetDetailsState.NOT_RECORDABLE
        }
    }

    companion object {
        fun from(launcher: AssetStateLauncher<*, *>?) = AssetStateMapper(launcher)
    }
}
