/*
 * Each block reason maps to the string resource that explains it to the user.
 */
package app.norvator.tv.norvator.stats.errors

import androidx.annotation.StringRes
import nl.wellaria.tnd.R

/**
 * Why a stream is blocked at this location.
 */
enum class GeoblockError(@StringRes val errorMessageReasonResource: Int) {
    ROAMING(R.string.geoblock_reason_roaming),
    CELLULAR(R.string.block_stream_on_cellular_network_message)
}
