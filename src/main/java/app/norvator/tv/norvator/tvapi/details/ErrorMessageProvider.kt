package app.norvator.tv.norvator.tvapi.details

import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult

internal class ErrorMessageProvider(private val result: Result<*>) : Function0<String> {
    /**
     * Callers must pass a NorvatorErrorResult; any other Result throws ClassCastException.
     */
    override fun invoke() = (result as NorvatorErrorResult<*>).error.message
}
