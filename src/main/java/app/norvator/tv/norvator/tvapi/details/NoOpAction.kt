/*
 * Action that does nothing and returns Unit, for callbacks needing a no-argument function.
 */
package app.norvator.tv.norvator.tvapi.details

internal object NoOpAction : Function0<Unit> {
    override fun invoke() = Unit
}
