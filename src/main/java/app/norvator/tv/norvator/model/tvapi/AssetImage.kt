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
