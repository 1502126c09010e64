package app.norvator.tv.norvator.common.actions

/**
 * Names of app-wide events.
 */
object ActionNames {
    /** The user's favourite channels changed. */
    const val FAVORITE_FILTER = "app.norvator.tv.norvator.Favorites"

    /** A programme reminder was delivered. */
    const val RECEIVER_EVENT = "app.norvator.tv.norvator.ReminderReceived"
}
