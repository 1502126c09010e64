package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Serializable, so every field type must also be serializable at runtime.
 */
sealed class ShortAsset(

    /** Unique identifier for the asset **/
    @SerializedName("id") val id: String,

    /** Type of the asset **/
    assetType: AssetType,

    /** Title of the asset **/
    @SerializedName("title") val title: String,

    /** Label of the asset **/
    @SerializedName("label") val label: String?,

    /** Description of the asset **/
    @SerializedName("desc") val description: String?,

    /** Asset images list. Can be empty. **/
    @SerializedName("images") val images: List<AssetImage>,

    /** Asset overlays list. Can be empty. **/
    @SerializedName("overlays") val overlays: List<AssetOverlay>,

    /** List of deals of this asset. **/
    @SerializedName("deals") val deals: List<AssetDeal>?,

    /** Optional parameter. Unique identifier of the series **/
    @SerializedName("seriesId") val seriesId: String? = null,

    /** Optional parameter. Season number **/
    @SerializedName("seriesSeason") val seriesSeason: String? = null,

    /** Optional parameter. Episode number **/
    @SerializedName("seriesEpisode") val seriesEpisode: Int? = null,

    @SerializedName("ratingCategories") val ratingCategories: List<String>? = null,

    @SerializedName("credits") val credits: List<AssetCredit>? = null,

    @SerializedName("activationPeriod") val activationPeriod: Int = 0,

    @SerializedName("rentalPeriod") val rentalPeriod: Int = 0,

) : Serializable {

    @SerializedName("type") val type: AssetType = assetType

    /**
     * A blank seriesId counts as no series.
     */
    fun hasSeries() = !seriesId.isNullOrBlank()

    /**
     * Equality ignores type, label, description, deals, ratings, credits and the activation and
     * rental periods. Two assets that differ only in those fields compare equal.
     */
    override fun equals(other: Any?): Boolean {
        // Any ShortAsset subclass can equal another kind with matching fields.
        if (other !is ShortAsset) return false

        return id == other.id &&
                title == other.title &&
                images == other.images &&
                overlays == other.overlays &&
                seriesId == other.seriesId &&
                seriesSeason == other.seriesSeason &&
                seriesEpisode == other.seriesEpisode
    }

    /** Made of the fields that equals compares, so equal assets hash alike. */
    override fun hashCode(): Int =
        listOf(id, title, images, overlays, seriesId, seriesSeason, seriesEpisode).hashCode()
}

/**
 * Prefers label, then componentTitle, and falls back to title only when both are null.
 */
val ShortNav.labelOrTitle: String
    get() = label ?: componentTitle ?: title

/**
 * True when the current moment lies inside [startTime, endTime]. A missing start or a missing end
 * leaves that side open.
 */
fun isTvApiDateRangeValid(startTime: String?, endTime: String?): Boolean {
    startTime ?: return true
    val sdf = SimpleDateFormat(TV_API_DATE_FORMAT, Locale.US)
    sdf.timeZone = TimeZone.getTimeZone(TV_API_TIME_ZONE)
    val currentTime = Calendar.getInstance()
            .apply { timeZone = TimeZone.getTimeZone(TV_API_TIME_ZONE) }
            .timeInMillis
    // Strictly earlier than the start means not yet valid, so the start instant itself counts as
    // valid.
    if (currentTime < (sdf.parse(startTime)?.time ?: 0L)) {
        return false
    }
    endTime ?: return true
    // The end bound is inclusive.
    return currentTime <= (sdf.parse(endTime)?.time ?: 0L)
}

fun String.timeInMillis(): Long =
    try {
        // Only a string with a fractional part gets the milliseconds pattern, e.g.
        // "2020-01-01T10:00:00.500Z".
        val pattern = if (this.contains(".")) TV_API_DATE_FORMAT_WITH_MILLIS else TV_API_DATE_FORMAT
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        // 'Z' is matched as a literal, so the zone has to be set here or the text would be read as
        // local time.
        sdf.timeZone = TimeZone.getTimeZone(TV_API_TIME_ZONE)
        sdf.parse(this)?.time ?: 0
    } catch (e: Exception) {
        e.printStackTrace()
        0L
    }
