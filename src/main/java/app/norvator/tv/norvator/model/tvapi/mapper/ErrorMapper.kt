/*
 * Copies message, backoff and label from a generic error response into a NorvatorError, field for
 * field.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.NorvatorError
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse

object ErrorMapper {
    fun map(source: GenericErrorResponse) = NorvatorError(source.message, source.backoff, source.label)
}
