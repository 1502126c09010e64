/*
 * Models the consent answer as a closed set of singletons, each returning the fixed string that
 * analytics records.
 */
package app.norvator.tv.norvator.common

/**
 * The user's answer to the consent question.
 */
sealed class AuthState {

    /** The label analytics records the answer under. */
    abstract fun analyticsLabel(): String

    /** Consent given. */
    sealed class AuthStateKind : AuthState()

    /**
     * The only subtype of AuthStateKind, recorded as "allow".
     */
    object LoginRequiredState : AuthStateKind() {
        override fun analyticsLabel() = "allow"
    }

    object ConsentRejected : AuthState() {
        override fun analyticsLabel() = "disallow"
    }

    object ConfigureRequested : AuthState() {
        override fun analyticsLabel() = "configure"
    }
}
