/*
 * Enumerates the stream kinds.
 */
package app.norvator.tv.norvator.model.tvapi

enum class StreamType {
    LIVE_TV, RESTART, REPLAY, VOD, TRAILER, PVR;

    companion object {
        /**
         * Matches exact, case-sensitive constant names; an unknown string returns null instead of
         * throwing.
         */
        fun parse(type: String) = try {
            valueOf(type)
        } catch (ex: Exception) {
            null
        }
    }
}
