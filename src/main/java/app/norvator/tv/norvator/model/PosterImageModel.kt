/*
 * Poster image with a mutable URL and a fixed image type.
 */
package app.norvator.tv.norvator.model

data class PosterImageModel(var imageUrl: String?, val imageType: ImageType) {

    enum class ImageType {
        VOD_POSTER, PROGRAM_COVER, CHANNEL_LIVE_SNAP, CHANNEL_ICON
    }
}
