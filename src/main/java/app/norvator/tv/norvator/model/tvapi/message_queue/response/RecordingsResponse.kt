/*
 * Control response that lists recordings; MsqRecordingsMapper turns it into MsqRecording models.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

class RecordingsResponse(
    referenceId: String?,
    val recordings: List<MsqRecordingResponse>
) : MessageResponse(referenceId)
