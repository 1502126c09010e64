package app.norvator.tv.norvator.rent

/**
 * How a rental dialog ended.
 */
sealed class RentResult {
    /** Whether the title is rented now. */
    val isSuccess: Boolean get() = this is RentSuccess
}

/** The user closed the dialog; nothing was rented. */
object Cancelled : RentResult()

/** The title is rented. */
open class RentSuccess : RentResult()

/** The title is rented; [play] tells whether to start it now. */
class Play(val play: Boolean) : RentSuccess()

