/*
 * Gives each layout style a JSON name, a view-type int and an adapter type, and looks a style up
 * by either of the first two.
 */
package app.norvator.tv.norvator.model.tvapi

enum class Style(val jsonName: String, val viewType: Int) {
    VERTICAL("vertical", 1),
    HORIZONTAL("horizontal", 0);

    companion object {
        /**
         * An unknown int throws; for example, fromInt(2) fails.
         */
        fun fromInt(viewType: Int): Style {
            return values().firstOrNull { it.viewType == viewType } ?: throw IllegalArgumentException("Tried to create Style from unknown int ${viewType}")
        }

        /**
         * Unlike fromInt, a null or unknown name falls back to HORIZONTAL instead of throwing.
         */
        fun parse(jsonName: String?): Style {
            if (jsonName == null) {
                return HORIZONTAL
            }
            return values().firstOrNull { it.jsonName == jsonName } ?: HORIZONTAL
        }
    }

    val adapterType: AdapterType
        get() = when (this) {
            VERTICAL -> AdapterType.GRID
            HORIZONTAL -> AdapterType.LINEAR
        }
}
