/*
 * Response that carries the recurring-recording rules sent back for a control query.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

class LpvrRecurringScheduleResponse(
    referenceId: String?,
    val rules: List<RuleResponse>
) : MessageResponse(referenceId)
