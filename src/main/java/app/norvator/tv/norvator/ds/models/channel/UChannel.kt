/*
 * Stateless helpers that derive what a channel allows from its bit flags, community-level booleans
 * and subscription counters, and that build icon and live-image URLs from the DataProvider's
 * environment, server parameters, settings and user data. Several capability checks combine a
 * per-channel flag bit with a community-level switch and a subscription counter greater than zero.
 * Snapshot URLs go through isPinProtected, so pin-protected channels yield null. Station-id
 * conversion from language station ids is shared by every channel filter factory, so recordings,
 * programs and series recordings are matched against channels by the same decoded id.
 */
package app.norvator.tv.norvator.ds.models.channel

import android.content.Context
import android.net.Uri

import app.norvator.tv.norvator.ds.models.owner.SpecificOwners
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.recording.SeriesRecording
import app.norvator.tv.norvator.utils.common.Filters
import app.norvator.tv.norvator.tools.ui.KeyboardUtils
import app.norvator.tv.norvator.utils.network.NetworkState

import java.util.Comparator
import java.util.Random

object UChannel {

    @JvmStatic
    fun doesHaveStream(ch: Channel?): Boolean {
        return ch != null && ch.hasStream
    }

    @JvmStatic
    fun canUserPlayIt(ch: Channel?): Boolean {
        return ch != null && ch.canUserPlayIt
    }

    @JvmStatic
    fun buildChannelIconUrl(
            dp: DataProvider,
            channelTitle: String
    ): String {
        // Each base part gets a trailing slash only if it lacks one, and the normalized title is
        // percent-encoded by Uri.encode, which also encodes '/', so it stays one path segment;
        // e.g. base "b", epg "e/" and title "x" give "b/e/x".
        return buildString {
            append(dp.environment().baseUrl.byAppendingSingleSlash)
            append(dp.serverParams().epgBaseUrl.byAppendingSingleSlash)
            append(Uri.encode(KeyboardUtils.normalize(channelTitle)))
        }
    }

    @JvmStatic
    fun isInUserOffer(ch: Channel): Boolean {
        return ch.subscribeLive > 0
    }

    @JvmStatic
    fun isPinProtected(flags: Long): Boolean {
        // Infix `and` binds tighter than `!=`, so this reads as (flags and 0x100) != 0; the same
        // holds for every flag test below.
        return flags and 0x00000100L != 0L
    }

    @JvmStatic
    fun isRecordable(channel: Channel): Boolean {
        // Both the community-level switch and flag bit 0x2 must be set.
        return channel.isNpvrOnCommunityLevel && channel.flags and 0x00000002L != 0L
    }

    @JvmStatic
    fun isRecordingAllowed(channel: Channel): Boolean {
        return channel.npvrOffer > 0
    }

    @JvmStatic
    fun isReplayable(
            channel: Channel,
            dp: DataProvider
    ): Boolean {
        // Besides the community switch and bit 0x800, a pin-protected channel is replayable only
        // while parental control is disabled in settings.
        return channel.isReplayOnCommunityLevel && channel.flags and 0x00000800L != 0L
                && (!isPinProtected(channel.flags) || !dp.settings().isParentalControlEnabled)
    }

    @JvmStatic
    fun isExternal(flags: Long): Boolean {
        // A flags value of -1 has every bit set, so it is excluded explicitly before bit 0x8 is
        // tested.
        return flags != -1L && flags and 0x0008L != 0L
    }

    @JvmStatic
    fun hasBlacklist(flags: Long): Boolean {
        return flags and 0x00002000L != 0L
    }

    @JvmStatic
    fun canNotBeCasted(flags: Long): Boolean {
        return flags and 0x00004000L != 0L
    }

    @JvmStatic
    fun canPlayOnUntrustedDevices(flags: Long): Boolean {
        return flags and 0x00020000L != 0L
    }

    @JvmStatic
    fun hasFFRestriction(flags: Long): Boolean {
        return flags and 0x00400000L != 0L
    }

    @JvmStatic
    fun canRecordFF(flags: Long): Boolean {
        // Inverted sense: true when bit 0x80000 is clear; canReplayFF and canRestartFF do the same
        // with 0x100000 and 0x200000.
        return (flags and 0x00080000L) == 0L
    }

    @JvmStatic
    fun canReplayFF(flags: Long): Boolean {
        return (flags and 0x00100000L) == 0L
    }

    @JvmStatic
    fun canRestartFF(flags: Long): Boolean {
        return (flags and 0x00200000L) == 0L
    }

    @JvmStatic
    fun isRestartable(channel: Channel): Boolean {
        // Needs a positive restart subscription, the community-level switch and flag bit 0x200.
        return isRestartAllowed(channel) && channel.isRestartOnCommunityLevel && channel.flags and 0x00000200L != 0L
    }

    @JvmStatic
    fun isRestartAllowed(channel: Channel): Boolean {
        return channel.subscribeRestart > 0
    }

    @JvmStatic
    fun isReplayAllowed(channel: Channel): Boolean {
        return channel.subscribeReplay > 0
    }

    /**
     * True if no offer mask is configured or the user has an offer within it.
     */
    @JvmStatic
    fun hasTvEverywhereOffer(dp: DataProvider): Boolean {
        val offers: Long = dp.userInfo().offers

        val offerMask: Long = dp.serverParams().tvEverywhereOfferMask
        // With mask 0 any user passes; with mask 0b0100, offers 0b0101 pass and offers 0b0011
        // fail.
        return 0L == offerMask || offers and offerMask != 0L
    }

    /**
     * Determine if user has only assigned free sources
     */
    @JvmStatic
    fun userHasOnlyFreeOffers(dp: DataProvider): Boolean {
        val offers: Long = dp.userInfo().offers

        val freeOffersMask: Long = dp.serverParams().freeOffersMask
        // OR-ing with the mask leaves it unchanged only if offers has no bits outside it: mask
        // 0b0011 and offers 0b0001 give true, offers 0b0100 give 0b0111 and false; offers 0 give
        // true.
        return offers or freeOffersMask == freeOffersMask
    }

    @JvmStatic
    fun getLiveImageUrl(
            langStationId: Long,
            dp: DataProvider
    ): String {
        // baseUrl is placed directly before "capi.aspx" with no separator added; this variant also
        // carries the user id and account id.
        return String.format(
                "%1\$scapi.aspx?z=dynurl&sid=%2\$s&u=%3\$s&a=%4\$s&cw=267",
                dp.environment().baseUrl,
                langStationId,
                dp.requestsHelper().userId,
                dp.settings().accountId
        )
    }

    @JvmStatic
    fun getLiveImageUrlHighQuality(
            langStationId: Long,
            dp: DataProvider
    ): String {
        // Unlike getLiveImageUrl, it sends no user or account id and adds s=l.
        return String.format(
                "%1\$scapi.aspx?z=dynurl&sid=%2\$s&s=l&cw=267",
                dp.environment().baseUrl,
                langStationId
        )
    }

    /**
     * Returns null when isAdult is true, otherwise the url unchanged.
     */
    @JvmStatic
    fun urlIsAdult(
            isAdult: Boolean,
            url: String?
    ): String? =
            if (isAdult) null else url

    @JvmStatic
    fun getLiveSnapUrl(
            channel: Channel?,
            highQuality: Boolean,
            dp: DataProvider
    ): String? =
            if (channel == null)
                null
            else
                getLiveSnapUrl(channel.flags, channel.langStationId, highQuality, dp)

    /**
     * The URL string is built first, then discarded in favour of null when the flags mark the
     * channel as pin-protected.
     */
    @JvmStatic
    fun getLiveSnapUrl(
            flags: Long,
            langStationId: Long,
            highQuality: Boolean,
            dp: DataProvider
    ): String? =
            urlIsAdult(
                    isPinProtected(flags),
                    if (highQuality) getLiveImageUrlHighQuality(langStationId, dp) else getLiveImageUrl(langStationId, dp)
            )

    @JvmStatic
    fun getRandomChannelName(channels: List<Channel>?): String {
        // A null or empty list gives ""; otherwise a title is picked uniformly at random, with a
        // new Random created on each call.
        return if (channels.isNullOrEmpty()) {
            ""
        } else channels!![Random().nextInt(channels.size)].title
    }

    @JvmStatic
    fun getChannelFilter(stationId: Long): Filters.Matcher<Channel> {

        return object : Filters.Matcher<Channel> {
            override fun match(channel: Channel): Boolean {
                // The channel's id is decoded first; stationId is narrowed to Int, so the two
                // compare in the same 32-bit range.
                return stationIdFromLangStationId(channel.langStationId) == stationId.toInt()
            }
        }

    }

    @JvmStatic
    fun needsExternalApp(channel: Channel): Boolean {
        // Matching is a plain prefix test of the URL against the two owner names.
        return channel.url.isNotBlank() &&
                (channel.url.startsWith(SpecificOwners.ANTENA.ownerName) ||
                        channel.url.startsWith(SpecificOwners.VOYO.ownerName))
    }

    @JvmStatic
    fun shouldEnableChannelOnDataConnection(
            ctx: Context,
            flags: Long,
            mirror: Boolean
    ): Boolean =
            if (mirror) {
                // When mirroring, the call behaves as Wi-Fi only, so just bit 0x20 decides.
                shouldEnableChannel(flags, false, true, false)
            } else shouldEnableChannel(
                    flags,
                    NetworkState.is3GEnabled(ctx),
                    NetworkState.isWifiEnabled(ctx),
                    NetworkState.isOnEthernet(ctx)
            )

    /**
     * Each access builds a new comparator ordering channels by ascending number.
     */
    @JvmStatic
    val numberComparator: Comparator<in Channel>
        get() = Comparator<Channel> { first, second -> first.number.compareTo(second.number) }


    /**
     * Language station ids carry the station id in bits 6 to 21; other ids are used as they are.
     */
    @JvmStatic
    fun stationIdFromLangStationId(lsid: Long): Int =
            if (isLangStation(lsid)) {
                // E.g. lsid = (5 shl 22) or (1234 shl 6): shifting right by 6 gives (5 shl 16) or
                // 1234, and masking with 0xffff leaves 1234; the low 6 bits are dropped.
                val i = (lsid shr 6).toInt()
                // Convert to unsigned 16 bit
                i and 0xffff
            } else
                lsid.toInt()

    /**
     * shr is arithmetic, so negative ids such as -1 give a negative result and count as plain
     * station ids.
     */
    @JvmStatic
    fun isLangStation(lsid: Long): Boolean = (lsid shr 22) > 0

    @JvmStatic
    fun getChannelFilter(program: Program) = getChannelFilter(program.stationId)
    /**
     * Only recordings carry a language station id, so they are decoded first; programs and series
     * recordings pass their stationId directly.
     */
    @JvmStatic
    fun getChannelFilter(recording: Recording) = getChannelFilter(stationIdFromLangStationId(recording.langStationId).toLong())
    @JvmStatic
    fun getChannelFilter(seriesRecording: SeriesRecording) = getChannelFilter(seriesRecording.stationId)

    /**
     * Wi-Fi enables the channel unless bit 0x20 is set, cellular unless bit 0x40 is set, and
     * Ethernet always does.
     */
    private fun shouldEnableChannel(
            flags: Long,
            is3gOn: Boolean,
            wifiOn: Boolean,
            isOnEthernet: Boolean
    ): Boolean =
            wifiOn && 0L == flags and 0x00000020L ||
                    is3gOn && 0L == flags and 0x00000040L ||
                    isOnEthernet

    @JvmStatic
    fun getStationIds(channels: List<Channel>): String {
        // The trailing '!' is removed at the end, so ids 10, -1 and 20 give "10!20" and an empty
        // list gives "".
        return StringBuilder().apply {
            for (channel in channels) {
                // Ids are joined with '!', skipping empty ones and "-1"
                val stationId = channel.langStationId.toString()
                if (stationId.isNotEmpty() && stationId != "-1") {
                    append(stationId)
                    append('!')
                }
            }

        }.let {
            (if (it.isEmpty()) "" else it.deleteCharAt(it.length - 1)).toString()
        }
    }

}

/**
 * A slash is added only when missing; an existing trailing slash is kept as it is, and repeated
 * slashes are not collapsed.
 */
private val String.byAppendingSingleSlash: String
    get() = if (!endsWith("/")) {
        "$this/"
    } else {
        this
    }
