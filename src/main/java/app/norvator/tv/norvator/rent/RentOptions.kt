/*
 * Builds the rental dialog text. A rented title becomes the title with its rental period in hours,
 * such as "Movie (48 h)"; any other title gets the localized not-rented message.
 */
package app.norvator.tv.norvator.rent

import android.content.Context
import nl.wellaria.tnd.R

/**
 * What the rental dialog offers for a title: play it when it is rented, else only the notice that
 * it is not.
 */
class RentOptions(val isRented: Boolean) {

    fun message(context: Context, title: String, settings: RentSettings): String =
        if (isRented) "$title (${settings.rentalPeriodHours} h)"
        else context.getString(R.string.player_dialog_not_rented_message)
}
