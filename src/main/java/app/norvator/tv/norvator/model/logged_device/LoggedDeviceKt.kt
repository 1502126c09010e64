package app.norvator.tv.norvator.model.logged_device

import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.getTvApiDateFormat

/**
 * One entry per device, in the same order; an empty list gives an empty list.
 */
val List<LoggedDevice>.deviceEntries: List<DeviceEntry>
    get() {
        return this.map {
            DeviceEntry(
                it.id,
                "",
                it.type,
                // devices without a name are shown by their id
                it.name ?: it.id,
                null,
                it.lastActivity.getTvApiDateFormat(),
                // a refused login lists the devices one of which may go
                true
            )
        }
    }
