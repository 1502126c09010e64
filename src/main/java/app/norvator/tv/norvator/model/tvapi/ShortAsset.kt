package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable, so every field type must also be serializable at runtime.
 */
sealed class ShortAsset(

    /** Unique identifier for the asset **/
    @SerializedName("id") val id: String,

    /** Type of the asset **/
    @SerializedName("type") val type: AssetType,

    /** Title of the asset **/
    @SerializedName("title") val title: String,

    /** Label of the asset **/
    @SerializedName("label") val label: String,

    /** Description of the asset **/
    @SerializedName("desc") val description: String,

    /** Asset images list. Can be empty. **/
    @SerializedName("images") val images: List<AssetImage>,

    /** Asset overlays list. Can be empty. **/
    @SerializedName("overlays") val overlays: List<AssetOverlay>,

    /** List of deals of this asset. **/
    @SerializedName("deals") val deals: List<AssetDeal>,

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
}
