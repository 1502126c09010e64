/*
 * Ordering for DeviceEntry lists: ascending by last activity time, with a missing activity mapped
 * to 0 so it sorts first.
 */
package app.norvator.tv.norvator.ds.models.logged_device

import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.timeInMillis

object ULoggedDevice {
    /** Least recently used first; a device without a last activity counts as oldest. */
    @JvmField
    val sortByLastActivity: Comparator<DeviceEntry> = compareBy { it.lastActivity?.timeInMillis() ?: 0L }
}
