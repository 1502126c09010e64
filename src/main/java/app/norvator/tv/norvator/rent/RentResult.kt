package app.norvator.tv.norvator.rent

/**
 * How a rental dialog ended.
 */
sealed class RentResult

/** The user closed the dialog; nothing was rented. */
object Cancelled : RentResult()

/** The title is rented. */
open class RentSuccess : RentResult()

/** The title is rented; [play] tells whether to start it now. */
class Play(val play: Boolean) : RentSuccess()
