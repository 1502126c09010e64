/*
 * Typed and sized image entries of an asset, and a lookup that picks one by type and preferred
 * size.
 */
package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

data class AssetImage(val type: AssetImageType, val size: AssetImageSize, val url: String) : Serializable

enum class AssetImageType {
    BACKGROUND,
    PORTRAIT,
    LANDSCAPE,
    CHANNEL_LOGO
}

enum class AssetImageSize {
    SMALL,
    MEDIUM,
    LARGE
}

/**
 * The image of [type] in [size], or in the nearest other size when that one is missing.
 */
fun List<AssetImage>.getImageAndPickQuality(type: AssetImageType, size: AssetImageSize = AssetImageSize.LARGE): AssetImage? {
    val ofType = filter { it.type == type }
    // The nearest size is found by ordinal distance, and ties go to the first in list order:
    // asking MEDIUM with only SMALL and LARGE returns whichever comes first. Null when no image
    // has the type.
    return ofType.firstOrNull { it.size == size } ?: ofType.minByOrNull { Math.abs(it.size.ordinal - size.ordinal) }
}
