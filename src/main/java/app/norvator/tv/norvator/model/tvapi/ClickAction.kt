/*
 * Two tap actions matched by JSON name; parse is case-sensitive, so "Play" falls back to DETAILS.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * What tapping an asset of a discovery row does.
 */
enum class ClickAction(val jsonName: String) {
    DETAILS("details"),
    PLAY("play");

    companion object {
        /**
         * Null or unknown names open the details.
         */
        fun parse(jsonName: String?): ClickAction = values().firstOrNull { it.jsonName == jsonName } ?: DETAILS
    }
}
