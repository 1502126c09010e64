/*
 * On-screen prompt built from a procedure message: its label, selectable choices, timeout (-1 when
 * absent) and outcome.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.message_queue.query.Params

class OsdResponse(
    referenceId: String?,
    val label: String,
    val choices: List<Params.Choice>,
    val timeout: Int,
    val success: Boolean,
    val reason: String?

): MessageResponse(referenceId)
