/*
 * Pairs a banner parameter string with its player banner type.
 */
package app.norvator.tv.norvator.model

data class BannerData(val bannerParam: String,
                      val playerBannerType: PlayerBannerType)
