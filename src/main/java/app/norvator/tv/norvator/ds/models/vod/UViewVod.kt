/*
 * Formats Vod data for display: actor lists, price text, label resource ids and poster or hero
 * image URLs, plus series detection and category translation. The image helpers rewrite a valid
 * URL by replacing its last four characters with a size suffix and ".jpg", picking the suffix by
 * whether the device is a tablet. On the landscape path, three partner owners then replace that
 * result with a fixed hero image under the configured base URL.
 */
package app.norvator.tv.norvator.ds.models.vod

import android.content.Context
import android.webkit.URLUtil

import app.norvator.tv.norvator.common.GenreNames
import app.norvator.tv.norvator.common.ui.DisplayUtils
import app.norvator.tv.norvator.ds.models.owner.SpecificOwners
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.model.vod.VodType

import nl.wellaria.tnd.R

object UViewVod {

    @JvmStatic
    fun getActors(vod: Vod): String? {
        // Joins with ", ", so ["A", "B", "C"] gives "A, B, C"; an empty list gives null rather
        // than an empty string.
        val actors = vod.actors
        if (actors.isNotEmpty()) {
            val sb = StringBuilder(actors[0])
            for (actor in actors) {
                if (actors.indexOf(actor) > 0) sb.append(", $actor")
            }
            return sb.toString()
        }
        return null
    }

    @JvmStatic
    fun getLandscapeIconUrl(ctx: Context, iconUrl: String, ownerTitle: String?, dp: DataProvider): String {
        var modifiedUrl = iconUrl
        // A string that is not a valid URL comes back unchanged, with no suffix and no partner
        // override. Example: on a phone ".../p.png" becomes ".../p_590_337.jpg".
        if (URLUtil.isValidUrl(modifiedUrl)) {
            val resolution = if (DisplayUtils.isTablet(ctx)) "_1280_720_original" else "_590_337"
            modifiedUrl = iconUrl.substring(0, iconUrl.length - 4) + resolution + ".jpg"
            modifiedUrl = getPartnerLandscapeIconUrl(ctx, modifiedUrl, ownerTitle, dp)
        }
        return modifiedUrl
    }

    @JvmStatic
    fun getMovieLabel(movie: Vod, dp: DataProvider): Int {
        // Returns a string resource id, or 0 for no label. Branch order sets precedence, so
        // catchup and series never get a label, and a promo title shows the promo label even if it
        // is also new.
        return when {
            movie.type == VodType.Catchup || movie.type == VodType.Series -> 0
            UVod.isPromo(movie) -> R.string.promo_label_text
            UVod.isNew(movie, dp) -> R.string.new_movie_text
            UVod.isOld(movie, dp) -> R.string.old_movie_text
            else -> 0
        }
    }

    private fun getPartnerLandscapeIconUrl(
        context: Context,
        defaultUrl: String,
        ownerTitle: String?,
        dp: DataProvider
    ): String {
        var resolutionString = "590_337"
        if (DisplayUtils.isTablet(context)) resolutionString = "1328_758"

        return when {
            ownerTitle == SpecificOwners.ANTENA.ownerName ->
                "${dp.config.baseUrl}${if (dp.config.baseUrl.endsWith("/")) "" else "/"}mmchan/partners/antenaplay_default_hero_$resolutionString.jpg"
            ownerTitle == SpecificOwners.VOYO.ownerName ->
                "${dp.config.baseUrl}${if (dp.config.baseUrl.endsWith("/")) "" else "/"}mmchan/partners/voyo_default_hero_$resolutionString.jpg"
            ownerTitle == SpecificOwners.VIAPLAY.ownerName ->
                "${dp.config.baseUrl}${if (dp.config.baseUrl.endsWith("/")) "" else "/"}mmchan/partners/viaplay_default_hero_$resolutionString.jpg"
            else -> defaultUrl
        }
    }

    @JvmStatic
    fun getPriceString(ctx: Context, price: Int): String {
        // Price is in hundredths: 1505 gives "15.05", 1550 gives "15.50" and 1500 gives "15". A
        // price of 0 uses the free text instead of the price format.
        return if (price == 0) {
            ctx.getString(R.string.free)
        } else {
            val units = price / 100
            val hundredths = price % 100
            ctx.getString(
                R.string.vod_movie_price,
                when {
                    hundredths == 0 -> "$units"
                    hundredths < 10 -> "$units.0$hundredths"
                    else -> "$units.$hundredths"
                }
            )
        }
    }

    @JvmStatic
    fun getStandardIconUrl(m: Vod): String {
        var result = m.poster
        // Landscape and catchup posters keep their original URL; all others get "_208_308" in
        // place of their last four characters.
        if (!UVod.isLand(m) && m.type != VodType.Catchup && URLUtil.isValidUrl(result)) {
            result = result.substring(0, result.length - 4) + "_208_308" + ".jpg"
        }
        return result
    }

    @JvmStatic
    fun isSeries(vod: Vod): Boolean {
        // True when either seasonId or episode parses to a positive number. Blank or non-numeric
        // text counts as 0, so seasonId "2" with episode "" gives true.
        return !(vod.seasonId.toIntOrNull()?:0 <= 0 && vod.episode.toIntOrNull()?:0 <= 0)
    }

    @JvmStatic
    fun translateCategories(context: Context, vod: Vod) {
        val categories = vod.categories
        // An empty list leaves translatedCategories as it was. Otherwise it is replaced with one
        // translated name per category, in the same order.
        if (categories.isEmpty()) return

        vod.translatedCategories = Array(categories.size) { iter ->
            GenreNames.translate(context, categories[iter])
        }
    }
}
