/*
 * A base and three concrete replies, each passing referenceId up: a recorder status with space
 * figures, a success result with optional error text, and a plain error.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

/**
 * A typed message from the message queue; referenceId ties a reply to its request.
 */
abstract class MessageResponse(val referenceId: String?)

class LpvrStatusResponse(
    referenceId: String?,
    val supportsRecurringRecordings: Boolean,
    val success: Boolean,
    val ready: Boolean,
    val totalSpace: Long,
    val freeSpace: Long
) : MessageResponse(referenceId)

class IsSuccessResponse(
    referenceId: String?,
    val success: Boolean,
    val label: String?,
    val message: String?,
    val errorLevel: String?,
    val error: String?,
    val reason: String?
) : MessageResponse(referenceId)

/**
 * referenceId and errorLevel default to null, so an error can be built from its message alone.
 */
class ErrorResponse(
    referenceId: String? = null,
    val errorMessage: String?,
    val errorLevel: String? = null
) : MessageResponse(referenceId)
