/*
 * Holds the display state of one asset on a details screen, and as a Diffable reports which
 * reminder, recording and playback flags changed in a Bundle payload.
 */
package app.norvator.tv.norvator.model.tvapi

import android.os.Bundle
import app.norvator.tv.norvator.model.utils.Diffable
import app.norvator.tv.norvator.model.vod.RentModel

data class DetailsItem(
    val shortAsset: ShortAsset,
    val isCurrentAsset: Boolean,
    val isPlayerPlaying: Boolean,
    val hasReminder: Boolean = false,
    val isRecordable: Boolean = false,
    val isSingleRecorded: Boolean = false,
    val isSeriesRecorded: Boolean = false,
    val hasBookmark: Boolean = false,
    val rentModel: RentModel?,
) : Diffable {

    /**
     * Computed once from the two recording flags at construction.
     */
    val isRecorded = isSeriesRecorded || isSingleRecorded

    override fun diffToBundle(oldItem: Any): Bundle? {
        // Null for a non-DetailsItem; only the four flags below are compared, so a change to any
        // other field yields an empty bundle.
        val oldDetailItem = oldItem as? DetailsItem ?: return null
        val payload = Bundle()

        if (hasReminder != oldDetailItem.hasReminder)
            payload.putBoolean(KEY_HAS_REMINDER, hasReminder)
        if (isSingleRecorded != oldDetailItem.isSingleRecorded)
            // Carries the single-recording flag only, not the combined isRecorded.
            payload.putBoolean(KEY_IS_RECORDED, isSingleRecorded)
        if (isSeriesRecorded != oldDetailItem.isSeriesRecorded)
            payload.putBoolean(KEY_IS_SERIES_RECORDED, isSeriesRecorded)
        if (isPlayerPlaying != oldDetailItem.isPlayerPlaying)
            payload.putBoolean(KEY_IS_PLAYER_PLAYING, isPlayerPlaying)

        return payload
    }

    /**
     * True when the asset can be recorded or already has either kind of recording.
     */
    val shouldShowRecordingIcon
        get() = isRecordable || isRecorded

    companion object {
        const val KEY_HAS_REMINDER = "key_has_reminder"
        const val KEY_IS_RECORDED = "key_is_recorded"
        const val KEY_IS_SERIES_RECORDED = "key_is_series_recorded"
        const val KEY_IS_PLAYER_PLAYING = "key_is_playing"
    }
}
