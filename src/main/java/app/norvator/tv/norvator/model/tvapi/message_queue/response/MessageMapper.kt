/*
 * Turns a decoded web-socket query into a typed MessageResponse by switching on the message type
 * and, for control messages, on the data name. Each branch copies fields from the query's data
 * block and fills absent optional values with fixed defaults. Procedure and notify messages throw
 * when a required field is missing, while unhandled types and data names give an ErrorResponse
 * instead. The RecordingsResponse and LpvrRecurringScheduleResponse results are the inputs that
 * MsqRecordingsMapper and MsqRuleMapper take.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.message_queue.query.DataName
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageType
import app.norvator.tv.norvator.model.tvapi.message_queue.query.Params
import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery

object MessageMapper {

    fun map(source: WebSocketMessageQuery): MessageResponse = when (source.type) {
        MessageType.PROCEDURE -> {
            val param = source.data.params
            // The label is read by safe call before the checks, so a missing params block fails on
            // the params check below rather than here.
            val label = param?.label
            // checkNotNull throws IllegalStateException; after both checks, param and label are
            // smart-cast to non-null.
            checkNotNull(param) { "Procedure message had no params!" }
            checkNotNull(label) { "Procedure message had no label!" }
            // With no choices the list is empty, with no timeout the value is -1, and with no
            // success flag it is false.
            OsdResponse(
                referenceId = source.referenceId,
                label = label,
                choices = param.choices ?: emptyList(),
                timeout = param.timeout ?: -1,
                success = source.data.success ?: false,
                reason = source.data.reason
            )
        }
        MessageType.NOTIFY -> {
            val notifySource = source.data.notifySource
            // Unlike the procedure checks, this throws IllegalArgumentException; absent assets
            // stay null.
            requireNotNull(notifySource) { "Notify message had no source!" }
            val assets = source.data.assets
            NotifyResponse(notifySource, assets)
        }
        MessageType.CONTROL -> {
            when (source.data.dataName) {

                // Absent flags become false and absent storage sizes become -1, which can be told
                // apart from a reported 0.
                DataName.LPVR_STATUS -> {
                    LpvrStatusResponse(
                        referenceId = source.referenceId,
                        supportsRecurringRecordings = source.data.supportsRecurringRecordings ?: false,
                        success = source.data.success ?: false,
                        ready = source.data.ready ?: false,
                        totalSpace = source.data.storageTotalSpace ?: -1,
                        freeSpace = source.data.storageFreeSpace ?: -1,
                    )
                }
                // These five data names share one shape: a success flag plus an optional label and
                // error details, copied as they are.
                DataName.PLAY,
                DataName.SCHEDULE_RECORDING,
                DataName.SCHEDULE_RECURRING_RECORDING,
                DataName.UNSCHEDULE_RECORDING,
                DataName.REMOVE_RECORDING -> {
                    val params: Params? = source.data.params
                    IsSuccessResponse(
                        referenceId = source.referenceId,
                        success = source.data.success ?: false,
                        label = params?.label,
                        message = source.data.message,
                        errorLevel = source.data.errorLevel,
                        error = source.data.error,
                        reason = source.data.reason
                    )
                }

                DataName.RECORDINGS -> {
                    RecordingsResponse(
                        referenceId = source.referenceId,
                        recordings = source.data.recordings ?: emptyList()
                    )
                }

                DataName.RECURRING_RECORDINGS -> {
                    LpvrRecurringScheduleResponse(
                        referenceId = source.referenceId,
                        rules = source.data.rules ?: emptyList()
                    )
                }
                else -> {
                    // Control data names not listed above give an error response that has no
                    // reference id.
                    ErrorResponse(
                        errorMessage = "Not yet implemented"
                    )
                }
            }
        }
        MessageType.ERROR -> {
            ErrorResponse(
                referenceId = source.referenceId,
                errorMessage = source.data.message,
                errorLevel = source.data.errorLevel
            )
        }
        else -> {
            // Any other message type gets the same fallback, also without a reference id.
            ErrorResponse(
                errorMessage = "Not yet implemented"
            )
        }
    }
}
