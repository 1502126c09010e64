/*
 * Supplies a constant 48-hour rental period to whatever the rental messages inject it into.
 */
package app.norvator.tv.norvator.rent

import javax.inject.Inject

/**
 * How long a rental lasts, as the rental messages state it.
 */
class RentSettings @Inject constructor() {
    val rentalPeriodHours: Int = 48
}
