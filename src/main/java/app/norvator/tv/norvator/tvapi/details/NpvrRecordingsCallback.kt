/*
 * Recordings listener whose handler does nothing; it can only be created inside this module
 * because its constructor is internal.
 */
package app.norvator.tv.norvator.tvapi.details

import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.norvator.tv.norvator.npvr.NpvrRecordingsLoader

class NpvrRecordingsCallback internal constructor() : NpvrRecordingsLoader.NpvrRecordingsListener {
    override fun onRecordings(data: NpvrRecordings) {
        // The recordings are not used here.
    }
}
