/*
 * Callback from the cast controller to the cast view. It covers playback state, the asset queue
 * and the selected asset, parental control requests, recording results and casting starting or
 * stopping.
 */
package app.norvator.tv.norvator.cast.listeners

import app.norvator.tv.norvator.ds.models.listeners.RequestActions
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.playback.PlayerErrors
import app.norvator.tv.norvator.recording.AssetStateLauncher

/**
 * What the cast controller tells the cast view about the session on the Cast device.
 */
interface CastEventListener {
    /**
     * The one query among these events: the view supplies its PlayerErrors, or null.
     */
    fun getPlayerErrors(): PlayerErrors?
    fun onPlayingStatusChanged(playing: Boolean)
    fun onAssetListSelected(selectedCastAsset: CastAsset, castAssetList: ArrayList<CastAsset>)
    fun onAssetSelected(castAsset: CastAsset)
    fun onAssetChanged(castAsset: CastAsset)
    fun onAssetListChanged(selectedCastAsset: CastAsset, castAssetList: ArrayList<CastAsset>)
    fun onStopCasting()
    fun onParentalControlRequested(actions: RequestActions)
    fun onRecordingResult(recordingResult: AssetStateLauncher.RecordingResult)
    fun onCastingChanged(casting: Boolean)
}
