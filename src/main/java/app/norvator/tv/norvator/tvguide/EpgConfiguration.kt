/*
 * An injectable guide-labelling switch with season and episode labels always on.
 */
package app.norvator.tv.norvator.tvguide

import javax.inject.Inject

/**
 * How the guide labels programmes.
 */
class EpgConfiguration @Inject constructor() {
    fun isSeasonAndEpisodeLabelEnabled(): Boolean = true
}
