/*
 * Turns two flags into day counts. An enabled side gives DAYS_AROUND days and a disabled side
 * gives 0.
 */
package app.norvator.tv.norvator.tvguide

import app.norvator.tv.norvator.ds.providers.DataProvider

/**
 * Which days the guide offers around today: [withPastDays] adds the days back, [withFutureDays]
 * the days ahead, as far as the TV API keeps its schedule.
 */
class GuideOptions(@Suppress("UNUSED_PARAMETER") dataProvider: DataProvider, val withPastDays: Boolean, val withFutureDays: Boolean) {

    /**
     * For example, withPastDays true gives 1 day back and false gives 0. daysAhead works the same
     * way for withFutureDays.
     */
    val daysBack: Int get() = if (withPastDays) DAYS_AROUND else 0

    val daysAhead: Int get() = if (withFutureDays) DAYS_AROUND else 0

    private companion object {
        const val DAYS_AROUND = 1
    }
}
