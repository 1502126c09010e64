/*
 * Holds a brand's colour and display settings and lets screens choose between each BrandingColor's
 * brand value and its default value. The String and flag fields tagged with @SerializedName map to
 * capitalised JSON keys for Gson. The BrandingColor fields and the Def-suffixed values have no
 * such tag and start from their initialisers. Many colour getters come in pairs: one takes an
 * optional Program and asks applyEPGBranding whether branding applies, and a no-argument overload
 * returns the brand value directly. The class is Parcelable, and its Parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package app.norvator.tv.norvator.ds.models

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.ds.models.program.UProgram
import app.norvator.tv.norvator.model.BrandingColor
import app.norvator.tv.norvator.model.program.Program
import com.google.gson.annotations.SerializedName

/**
 * The empty primary constructor leaves every field at its initial value; the Parcel constructor
 * below delegates to it and then overwrites the fields one by one.
 */
class BrandingSettings() :
    Parcelable {

    /**
     * Each String setting starts as the empty string, which is also what the Parcel constructor
     * substitutes when readString returns null.
     */
    @SerializedName(value = "Primary")
    var primary = ""

    @SerializedName(value = "Secondary")
    var secondary = ""

    @SerializedName(value = "Default")
    var default = ""

    @SerializedName(value = "Support")
    var support = ""

    @SerializedName(value = "Links")
    var links = ""

    @SerializedName(value = "ItemsTopBar")
    var itemsTopBar = ""

    @SerializedName(value = "Background")
    var background = ""

    @SerializedName(value = "BackgroundTopBar")
    var backgroundTopBar = ""

    @SerializedName(value = "Button")
    var button = ""

    @SerializedName(value = "Logo")
    var logo = ""

    /**
     * Declared here but read and written last in the parcel, after the Def values. Only the order
     * used by the two parcel methods matters, not where the field is declared.
     */
    @SerializedName(value = "DisableReplayEpgTVE")
    var disableReplayEpgTVE: Boolean = false

    /**
     * Each BrandingColor carries a brand Int and a default Int that the getters below choose
     * between. When the Parcel holds null for a colour, the instance created here is kept.
     */
    var titleColor: BrandingColor = BrandingColor()
    var preTitleColor: BrandingColor = BrandingColor()
    var subtitleColor: BrandingColor = BrandingColor()
    var descriptionColor: BrandingColor = BrandingColor()
    var dividerColor: BrandingColor = BrandingColor()
    var rateThisMovieColor: BrandingColor = BrandingColor()

    var creditsClickableColor: BrandingColor = BrandingColor()
    var creditsNotClickableColor: BrandingColor = BrandingColor()
    var creditsLabelColor: BrandingColor = BrandingColor()
    var ellipsizeDescColor: BrandingColor = BrandingColor()

    // container background colors
    var titleContainerBgColor: BrandingColor = BrandingColor()
    var actionsContainerBgColor: BrandingColor = BrandingColor()
    var descriptionContainerBgColor: BrandingColor = BrandingColor()
    var recommendationContainerBgColor: BrandingColor = BrandingColor()
    var recommendationTitleColor: BrandingColor = BrandingColor()
    var recommendationContentCardTitleColor: BrandingColor = BrandingColor()
    var recommendationContentCardBgColor: BrandingColor = BrandingColor()
    var nowNextTitleColor: BrandingColor = BrandingColor()
    var seriesHeaderRecyclerBgColor: BrandingColor = BrandingColor()
    var seriesHeaderSelectorColor: BrandingColor = BrandingColor()

    // buttons
    var buttonPrimaryBackgroundColor: BrandingColor = BrandingColor()
    var buttonSecondaryBackgroundColor: BrandingColor = BrandingColor()
    var buttonSecondaryShapeColor: BrandingColor = BrandingColor()
    var seriesHeaderSelectedTitleColor: BrandingColor = BrandingColor()
    var seriesHeaderNOTSelectedTitleColor: BrandingColor = BrandingColor()

    // Series episode
    var seriesEpisodeBgColor: BrandingColor = BrandingColor()
    var seriesEpisodeDividerColor: BrandingColor = BrandingColor()
    var seriesEpisodeTitleColor: BrandingColor = BrandingColor()
    var seriesEpisodeSubtitleColor: BrandingColor = BrandingColor()
    var seriesEpisodeSpreadColor: BrandingColor = BrandingColor()
    var seriesEpisodeDescriptionColor: BrandingColor = BrandingColor()

    // Player
    var playerTitleColor: BrandingColor = BrandingColor()
    var playerSubtitleColor: BrandingColor = BrandingColor()
    var playerGradientColor: BrandingColor = BrandingColor()

    // Genre details
    var genresDetailsColor: BrandingColor = BrandingColor()

    /**
     * Of the Def-suffixed values, only brandingReplayOnlyDef, disableReplayTVEDef and showLogoDef
     * feed getters in this class; the others are only parceled here.
     */
    var logoDef = ""

    @SerializedName(value = "DisableReplayTVE")
    var disableReplayTVE = false

    @SerializedName(value = "ApplyBrandingReplayOnly")
    var applyBrandingReplayOnly = false

    @SerializedName(value = "ShowLogo")
    var showLogo = false

    @SerializedName(value = "HideOnTVE")
    var hideOnTVE = false

    /**
     * Besides its role in applyEPGBranding, this flag alone makes nowNextTitleColor() return the
     * default colour, whatever program is involved.
     */
    var disableReplayTVEDef = false
    /**
     * This is the only switch that lets applyEPGBranding return false; while it is false, every
     * Program-taking getter returns the brand value.
     */
    var brandingReplayOnlyDef = false
    var showLogoDef = false
    var hideOnTVEDef = false
    var disableReplayEpgTVEDef = false

    /**
     * Branding applies unless it is limited to replays and the program is not a
     * finished replayable one, or replay is disabled.
     */
    private fun applyEPGBranding(program: Program?): Boolean =
        !(program != null &&
                brandingReplayOnlyDef &&
                (!UProgram.isReplayable(program.flags) ||
                        (program.endTime) >= System.currentTimeMillis() ||
                        disableReplayTVEDef))

    /**
     * Reads in the same order as writeToParcel: ten strings, four byte flags, 35 BrandingColor
     * parcelables, then the Def values and disableReplayEpgTVE. Adding, removing or moving a field
     * on one side only shifts every later read onto the wrong data.
     */
    constructor(parcel: Parcel) : this() {
        // A null string in the parcel becomes "", so these fields stay non-null.
        primary = parcel.readString() ?: ""
        secondary = parcel.readString() ?: ""
        default = parcel.readString() ?: ""
        support = parcel.readString() ?: ""
        links = parcel.readString() ?: ""
        itemsTopBar = parcel.readString() ?: ""
        background = parcel.readString() ?: ""
        backgroundTopBar = parcel.readString() ?: ""
        button = parcel.readString() ?: ""
        logo = parcel.readString() ?: ""
        // Each flag is stored as one byte; any non-zero byte reads back as true, matching the 1 or
        // 0 that writeToParcel writes.
        disableReplayTVE = parcel.readByte() != 0.toByte()
        applyBrandingReplayOnly = parcel.readByte() != 0.toByte()
        showLogo = parcel.readByte() != 0.toByte()
        hideOnTVE = parcel.readByte() != 0.toByte()
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            // If readParcelable returns null, the apply block is skipped and the field keeps the
            // BrandingColor() it was initialised with. Each following block repeats this for the
            // next colour in write order, passing BrandingColor's class loader so the stored class
            // can be instantiated.
            titleColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            preTitleColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            subtitleColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            descriptionColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            dividerColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            rateThisMovieColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            creditsClickableColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            creditsNotClickableColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            creditsLabelColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            ellipsizeDescColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            titleContainerBgColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            actionsContainerBgColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            descriptionContainerBgColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            recommendationContainerBgColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            recommendationTitleColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            recommendationContentCardTitleColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            recommendationContentCardBgColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            nowNextTitleColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            seriesHeaderRecyclerBgColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            seriesHeaderSelectorColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            buttonPrimaryBackgroundColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            buttonSecondaryBackgroundColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            buttonSecondaryShapeColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            seriesHeaderSelectedTitleColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            seriesHeaderNOTSelectedTitleColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            seriesEpisodeBgColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            seriesEpisodeDividerColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            seriesEpisodeTitleColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            seriesEpisodeSubtitleColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            seriesEpisodeSpreadColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            seriesEpisodeDescriptionColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            playerTitleColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            playerSubtitleColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            playerGradientColor = this
        }
        (parcel.readParcelable<BrandingColor>(BrandingColor::class.java.classLoader))?.apply {
            genresDetailsColor = this
        }
        // The Def block starts here; logoDef is a string placed between byte flags, so its slot
        // must line up with the writeString in writeToParcel.
        disableReplayTVEDef = parcel.readByte() != 0.toByte()
        logoDef = parcel.readString() ?: ""
        brandingReplayOnlyDef = parcel.readByte() != 0.toByte()
        showLogoDef = parcel.readByte() != 0.toByte()
        hideOnTVEDef = parcel.readByte() != 0.toByte()
        disableReplayEpgTVEDef = parcel.readByte() != 0.toByte()
        // Read last because writeToParcel writes it last.
        disableReplayEpgTVE = parcel.readByte() != 0.toByte()
    }

    /**
     * Example: with brandingReplayOnlyDef true, disableReplayTVEDef false and a replayable program
     * whose endTime was an hour ago, applyEPGBranding is true and the brand colour is returned. If
     * the same program ends an hour from now, endTime >= currentTimeMillis makes it false and the
     * default is returned. A null program always yields the brand colour.
     */
    fun actionsContainerBgColorDef(program: Program? = null): Int =
        if (applyEPGBranding(program)) actionsContainerBgColor.brand else actionsContainerBgColor.default

    /**
     * A call with no arguments resolves to this overload rather than to the one with the defaulted
     * parameter. It yields the same brand value that passing null would.
     */
    fun actionsContainerBgColorDef() = actionsContainerBgColor.brand

    /**
     * Same brand-or-default choice as the actions container, applied to the primary button
     * background.
     */
    fun buttonPrimaryBackgroundColorDef(program: Program? = null): Int =
        if (applyEPGBranding(program)) buttonPrimaryBackgroundColor.brand
        else buttonPrimaryBackgroundColor.default

    fun buttonPrimaryBackgroundColorDef() = buttonPrimaryBackgroundColor.brand

    fun buttonSecondaryBackgroundColorDef(program: Program? = null): Int =
        if (applyEPGBranding(program)) buttonSecondaryBackgroundColor.brand
        else buttonSecondaryBackgroundColor.default

    fun buttonSecondaryBackgroundColorDef() = buttonSecondaryBackgroundColor.brand

    /**
     * The secondary button's shape colour follows the same replay rule as its background, so both
     * switch to their defaults together for the same program.
     */
    fun buttonSecondaryShapeColorDef(program: Program? = null): Int =
        if (applyEPGBranding(program)) buttonSecondaryShapeColor.brand else buttonSecondaryShapeColor.default

    fun buttonSecondaryShapeColorDef() = buttonSecondaryShapeColor.brand

    /**
     * The three credits getters have no no-argument overload, so a bare call uses program = null
     * and gets the brand colour.
     */
    fun creditsClickableColorDef(program: Program? = null): Int =
        if (applyEPGBranding(program)) creditsClickableColor.brand else creditsClickableColor.default

    fun creditsLabelColorDef(program: Program? = null): Int =
        if (applyEPGBranding(program)) creditsLabelColor.brand else creditsLabelColor.default

    fun creditsNotClickableColorDef(program: Program? = null): Int =
        if (applyEPGBranding(program)) creditsNotClickableColor.brand else creditsNotClickableColor.default

    /**
     * The description, divider and ellipsis getters below each pair a Program-aware version with a
     * brand-only overload, like the actions container.
     */
    fun descriptionColorDef(program: Program? = null): Int =
        if (applyEPGBranding(program)) descriptionColor.brand else descriptionColor.default

    fun descriptionColorDef() = descriptionColor.brand

    fun descriptionContainerBgColorDef(program: Program? = null): Int =
        if (applyEPGBranding(program)) descriptionContainerBgColor.brand else descriptionContainerBgColor.default

    fun descriptionContainerBgColorDef() = descriptionContainerBgColor.brand

    fun dividerColorDef(program: Program? = null): Int =
        if (applyEPGBranding(program)) dividerColor.brand else dividerColor.default

    fun dividerColorDef() = dividerColor.brand

    fun ellipsizeDescColorDef(program: Program? = null): Int =
        if (applyEPGBranding(program)) ellipsizeDescColor.brand else ellipsizeDescColor.default

    fun ellipsizeDescColorDef() = ellipsizeDescColor.brand

    /**
     * For a non-null program that fails the replay rule, genre details fall back to
     * genresDetailsColor.default.
     */
    fun genresDetailsColorDef(program: Program? = null): Int =
        if (applyEPGBranding(program)) genresDetailsColor.brand else genresDetailsColor.default

    fun genresDetailsColorDef() = genresDetailsColor.brand

    /**
     * Unlike the Program-aware getters, this ignores brandingReplayOnlyDef and program timing;
     * disableReplayTVEDef alone picks default over brand. Kotlin allows a function and a property
     * to share this name, and inside the body the name refers to the property.
     */
    fun nowNextTitleColor(): Int =
        if (disableReplayTVEDef) nowNextTitleColor.default else nowNextTitleColor.brand

    /**
     * The player colours have brand-only getters; playerGradientColor has no getter in this class
     * and is read through its property.
     */
    fun playerSubtitleColorDef() = playerSubtitleColor.brand

    fun playerTitleColorDef() = playerTitleColor.brand

    fun preTitleColorDef(program: Program? = null): Int =
        if (applyEPGBranding(program)) preTitleColor.brand else preTitleColor.default

    fun preTitleColorDef() = preTitleColor.brand

    /**
     * The caller chooses directly: true, the default, returns brand and false returns default. No
     * Program or replay flag is consulted.
     */
    fun rateThisMovieColorDef(useBranding: Boolean = true): Int =
        if (useBranding) rateThisMovieColor.brand else rateThisMovieColor.default

    /**
     * Always the brand value; only the card title below has a Program-aware variant.
     */
    fun recommendationContentCardBgColorDef() = recommendationContentCardBgColor.brand

    fun recommendationContentCardTitleColorDef(program: Program? = null): Int =
        if (applyEPGBranding(program)) recommendationContentCardTitleColor.brand else recommendationContentCardTitleColor.default

    fun recommendationContentCardTitleColorDef() = recommendationContentCardTitleColor.brand

    /**
     * The series episode and series header getters return only brand values; no replay rule is
     * applied to them.
     */
    fun seriesEpisodeBgColorDef() = seriesEpisodeBgColor.brand

    fun seriesEpisodeDescriptionColorDef() = seriesEpisodeDescriptionColor.brand

    fun seriesEpisodeDividerColorDef() = seriesEpisodeDividerColor.brand

    fun seriesEpisodeSpreadColorDef() = seriesEpisodeSpreadColor.brand

    fun seriesEpisodeSubtitleColorDef() = seriesEpisodeSubtitleColor.brand

    fun seriesEpisodeTitleColorDef() = seriesEpisodeTitleColor.brand

    fun seriesHeaderNOTSelectedTitleColorDef() = seriesHeaderNOTSelectedTitleColor.brand

    fun seriesHeaderRecyclerBgColorDef() = seriesHeaderRecyclerBgColor.brand

    fun seriesHeaderSelectedTitleColorDef() = seriesHeaderSelectedTitleColor.brand

    fun seriesHeaderSelectorColorDef() = seriesHeaderSelectorColor.brand

    /**
     * With a program argument the logo shows when showLogoDef is set and the replay rules of
     * applyEPGBranding allow it.
     */
    fun shouldShowLogoDef(program: Program? = null) = showLogoDef && applyEPGBranding(program)

    /**
     * A call with no arguments picks this overload and returns showLogoDef, as shouldShowLogoDef(null)
     * does.
     */
    fun shouldShowLogoDef() = showLogoDef

    /**
     * subtitleColor has only a brand getter, unlike titleColor and preTitleColor, which also have
     * Program-aware versions.
     */
    fun subtitleColorDef() = subtitleColor.brand

    /**
     * Uses the same applyEPGBranding decision as the other Program-aware getters, so the title,
     * pre-title and title container switch together for a given program.
     */
    fun titleColorDef(program: Program? = null): Int =
        if (applyEPGBranding(program)) titleColor.brand else titleColor.default

    fun titleColorDef() = titleColor.brand

    fun titleContainerBgColorDef(program: Program? = null): Int =
        if (applyEPGBranding(program)) titleContainerBgColor.brand else titleContainerBgColor.default

    fun titleContainerBgColorDef() = titleContainerBgColor.brand

    /**
     * Mirrors the Parcel constructor field for field; flags is passed unchanged to each nested
     * BrandingColor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(primary)
        parcel.writeString(secondary)
        parcel.writeString(default)
        parcel.writeString(support)
        parcel.writeString(links)
        parcel.writeString(itemsTopBar)
        parcel.writeString(background)
        parcel.writeString(backgroundTopBar)
        parcel.writeString(button)
        parcel.writeString(logo)
        // Each Boolean is written as a 1 or 0 byte, which the constructor turns back into a
        // Boolean by comparing with zero.
        parcel.writeByte(if (disableReplayTVE) 1 else 0)
        parcel.writeByte(if (applyBrandingReplayOnly) 1 else 0)
        parcel.writeByte(if (showLogo) 1 else 0)
        parcel.writeByte(if (hideOnTVE) 1 else 0)
        // writeParcelable records the object's class along with its data, and readParcelable uses
        // that class with the supplied class loader to rebuild it.
        parcel.writeParcelable(titleColor, flags)
        parcel.writeParcelable(preTitleColor, flags)
        parcel.writeParcelable(subtitleColor, flags)
        parcel.writeParcelable(descriptionColor, flags)
        parcel.writeParcelable(dividerColor, flags)
        parcel.writeParcelable(rateThisMovieColor, flags)
        parcel.writeParcelable(creditsClickableColor, flags)
        parcel.writeParcelable(creditsNotClickableColor, flags)
        parcel.writeParcelable(creditsLabelColor, flags)
        parcel.writeParcelable(ellipsizeDescColor, flags)
        parcel.writeParcelable(titleContainerBgColor, flags)
        parcel.writeParcelable(actionsContainerBgColor, flags)
        parcel.writeParcelable(descriptionContainerBgColor, flags)
        parcel.writeParcelable(recommendationContainerBgColor, flags)
        parcel.writeParcelable(recommendationTitleColor, flags)
        parcel.writeParcelable(recommendationContentCardTitleColor, flags)
        parcel.writeParcelable(recommendationContentCardBgColor, flags)
        parcel.writeParcelable(nowNextTitleColor, flags)
        parcel.writeParcelable(seriesHeaderRecyclerBgColor, flags)
        parcel.writeParcelable(seriesHeaderSelectorColor, flags)
        parcel.writeParcelable(buttonPrimaryBackgroundColor, flags)
        parcel.writeParcelable(buttonSecondaryBackgroundColor, flags)
        parcel.writeParcelable(buttonSecondaryShapeColor, flags)
        parcel.writeParcelable(seriesHeaderSelectedTitleColor, flags)
        parcel.writeParcelable(seriesHeaderNOTSelectedTitleColor, flags)
        parcel.writeParcelable(seriesEpisodeBgColor, flags)
        parcel.writeParcelable(seriesEpisodeDividerColor, flags)
        parcel.writeParcelable(seriesEpisodeTitleColor, flags)
        parcel.writeParcelable(seriesEpisodeSubtitleColor, flags)
        parcel.writeParcelable(seriesEpisodeSpreadColor, flags)
        parcel.writeParcelable(seriesEpisodeDescriptionColor, flags)
        parcel.writeParcelable(playerTitleColor, flags)
        parcel.writeParcelable(playerSubtitleColor, flags)
        parcel.writeParcelable(playerGradientColor, flags)
        parcel.writeParcelable(genresDetailsColor, flags)
        // The Def values come after the colours in a mixed byte, string, byte order that the
        // constructor reads in the same sequence.
        parcel.writeByte(if (disableReplayTVEDef) 1 else 0)
        parcel.writeString(logoDef)
        parcel.writeByte(if (brandingReplayOnlyDef) 1 else 0)
        parcel.writeByte(if (showLogoDef) 1 else 0)
        parcel.writeByte(if (hideOnTVEDef) 1 else 0)
        parcel.writeByte(if (disableReplayEpgTVEDef) 1 else 0)
        parcel.writeByte(if (disableReplayEpgTVE) 1 else 0)
    }

    /**
     * Returns 0, reporting no special content flags for this object.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field, which Android looks
     * up to unparcel this type.
     */
    companion object CREATOR : Parcelable.Creator<BrandingSettings> {
        /**
         * Delegates to the Parcel constructor, which holds all the read-order rules.
         */
        override fun createFromParcel(parcel: Parcel): BrandingSettings {
            return BrandingSettings(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, for the caller to fill.
         */
        override fun newArray(size: Int): Array<BrandingSettings?> {
            return arrayOfNulls(size)
        }
    }
}
