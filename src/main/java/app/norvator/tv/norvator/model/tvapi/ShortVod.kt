package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * The asset type comes from seriesId. Any non-null seriesId, even an empty one, gives VOD_SERIES;
 * null gives VOD. Gson accepts "format" or "formats" for the
 * formats list.
 */
open class ShortVod(
    id: String,
    title: String,
    label: String?,
    description: String?,
    images: List<AssetImage>,
    overlays: List<AssetOverlay>,
    deals: List<AssetDeal>?,
    seriesId: String?,
    seriesSeason: String?,
    seriesEpisode: Int?,
    ratingCategories: List<String>?,
    credits: List<AssetCredit>?,

    @SerializedName("duration")
    val duration: Int,

    @SerializedName("age")
    val age: Int,

    @SerializedName("year")
    val year: Int,

    @SerializedName("owner")
    val owner: String?,

    @SerializedName("trailer")
    val trailer: Boolean,

    @SerializedName("genres")
    val genres: List<AssetInfo>?,

    @SerializedName(value = "formats", alternate = ["format"])
    val formats: List<AssetInfo>?,

    var assetOwner: AssetOwner? = null,

    activationPeriod: Int,

    rentalPeriod: Int
) : ShortAsset(
    id = id,
    assetType = if (seriesId != null) AssetType.VOD_SERIES else AssetType.VOD,
    title = title,
    label = label,
    description = description,
    images = images,
    overlays = overlays,
    deals = deals,
    seriesId = seriesId,
    seriesSeason = seriesSeason,
    seriesEpisode = seriesEpisode,
    ratingCategories = ratingCategories,
    credits = credits,
    activationPeriod = activationPeriod,
    rentalPeriod = rentalPeriod
)
