/*
 * Gson response mapping "recordings" to a list of LpvrRecording, defaulting to empty, and
 * extending LpvrResponse.
 */
package app.norvator.tv.norvator.model

import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import app.norvator.tv.norvator.model.recording.lpvr.LpvrResponse

import com.google.gson.annotations.SerializedName

class LpvrRecordingsResponse(@SerializedName("recordings")
                             val recordings: List<LpvrRecording> = emptyList()) : LpvrResponse()
