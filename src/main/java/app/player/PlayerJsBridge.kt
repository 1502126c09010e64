/*
 * Turns page JavaScript calls into player commands and answers page queries with plain values or
 * JSON strings. Control calls either send a command straight away through sendCommand or post a
 * task object to impl.handler, and some do both. Query calls take a snapshot of PlaybackState
 * fields while holding its monitor, then build JSON with JsonWriter, using the companion helpers
 * for track lists. Track calls take one of two paths. When impl.player is non-null they use
 * ExoPlayer track groups, and otherwise they act on impl.tvView's TvTrackInfo tracks.
 */
package app.player

import android.content.Context
import android.media.MediaDrm
import android.media.tv.TvContract
import android.media.tv.TvTrackInfo
import android.os.Bundle
import android.util.JsonReader
import android.util.JsonWriter
import android.webkit.JavascriptInterface
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackGroup
import androidx.media3.exoplayer.source.TrackGroupArray
import java.io.StringReader
import java.io.StringWriter

/**
 * Bridge called from page JavaScript. WebView runs these methods on its own background thread, so
 * player work is posted to impl.handler rather than run inline, and shared state is read under a
 * lock. Every method casts parent to PlayerImpl and throws ClassCastException for any
 * other controller.
 */
class PlayerJsBridge(
    private val ctx: Context,
    private val parent: PlayerController,
    private val mediaPlayerState: PlaybackState
) {

    /**
     * Stateless serializers shared by the track getters. Each one builds its own StringWriter and
     * returns the finished JSON text.
     */
    companion object {
        /**
         * Writes one object per group, and the id is the group's position in the array. Only the
         * group's first format (getFormat(0)) is described, so a group with several formats
         * reports just one language, MIME type and bitrate. An empty array produces "[]".
         */
        fun trackGroupArrayToJson(array: TrackGroupArray): String {
            return StringWriter().use { writer ->
                val json = JsonWriter(writer)
                json.beginArray()
                for (i in 0 until array.length) {
                    val group = array[i]
                    val format = group.getFormat(0)
                    json.beginObject()
                    json.name("id").value(i)
                    json.name("language").value(format.language)
                    json.name("type").value(format.sampleMimeType)
                    // Format.bitrate is Format.NO_VALUE (-1) when the stream does not declare a
                    // bitrate, and that -1 is written as is.
                    json.name("bitrate").value(format.bitrate)
                    json.endObject()
                }
                json.endArray()
                writer.toString()
            }
        }

        /**
         * A null group writes null for both language and type, but the id is still the caller's
         * index. Unlike the array form, no bitrate field is written.
         */
        fun trackGroupToJson(group: TrackGroup?, index: Int): String {
            val format = group?.getFormat(0)
            return StringWriter().use { writer ->
                val json = JsonWriter(writer)
                json.beginObject()
                json.name("id").value(index)
                json.name("language").value(format?.language)
                json.name("type").value(format?.sampleMimeType)
                json.endObject()
                writer.toString()
            }
        }

        /**
         * The Format is built only to carry the track's language through to the JSON. The type
         * field is always an empty string.
         */
        fun tvTrackToJson(index: Int, track: TvTrackInfo): String {
            val format = Format.Builder()
                .setId("$track.id")
                .setLanguage(track.language)
                .setContainerMimeType("")
                .build()

            return StringWriter().use { writer ->
                val json = JsonWriter(writer)
                json.beginObject()
                json.name("id").value(index)
                json.name("language").value(format.language)
                json.name("type").value("")
                json.endObject()
                writer.toString()
            }
        }
    }

    /**
     * The stop command is sent synchronously, and the TvView task is then queued on the handler.
     * pause, resume and togglePause follow the same two steps with other codes.
     */
    @JavascriptInterface
    fun stop() {
        val impl = parent as PlayerImpl
        impl.sendCommand(StopCommand(6, impl))
        val task = TvViewCommandTask(impl, 0)
        impl.handler.post(task)
    }

    @JavascriptInterface
    fun playUrl(url: String) {
        // The type is chosen only by an exact, case-sensitive suffix check. "a.m3u8" gives 1,
        // while "a.mp4" or "a.m3u8?x=1" gives 0.
        val isHls = url.endsWith(".m3u8")
        val type = if (isHls) 1 else 0
        val request = MediaUrl(url, type, null, null, null)
        val impl = parent as PlayerImpl
        // The last argument is 0 here and in playInfo, while reloadStream passes 1 to the same
        // task class.
        val task = PlayerSetupTask(impl, request, 0)
        impl.handler.post(task)
    }

    @JavascriptInterface
    fun playInfo(infoStr: String) {
        // Parsing runs on the calling bridge thread, so malformed JSON throws here before any task
        // is posted.
        val request = JsonReader(StringReader(infoStr)).use {
            PortalJson.readMediaUrl(it)
        }

        val impl = parent as PlayerImpl
        val task = PlayerSetupTask(impl, request, 0)
        impl.handler.post(task)
    }

    @JavascriptInterface
    fun pause() {
        // A command is sent first and a TvViewCommandTask with code 3 is posted after it. resume
        // and togglePause use codes 2 and 4.
        val impl = parent as PlayerImpl
        impl.sendCommand(PlayerServiceAction.PAUSE_PLAYER)
        val task = TvViewCommandTask(impl, 3)
        impl.handler.post(task)
    }

    @JavascriptInterface
    fun resume() {
        val impl = parent as PlayerImpl
        impl.sendCommand(PlayerServiceAction.PLAY_PLAYER)
        val task = TvViewCommandTask(impl, 2)
        impl.handler.post(task)
    }

    @JavascriptInterface
    fun togglePause() {
        val impl = parent as PlayerImpl
        impl.sendCommand(PlayerServiceAction.TOGGLE_PLAY)
        val task = TvViewCommandTask(impl, 4)
        impl.handler.post(task)
    }

    @JavascriptInterface
    fun setFocus(hasFocus: Boolean) {
        val impl = parent as PlayerImpl
        // Focus changes are posted as a PlayerSwapTask in mode 0, and updateSubtitlesMargin reuses
        // the same class with mode 1.
        val task = PlayerSwapTask(impl, hasFocus, 0)
        impl.handler.post(task)
    }

    @JavascriptInterface
    fun supportsInitialPosition(): Boolean {
        return true
    }

    @JavascriptInterface
    fun getPlayerCapabilities(): String {
        // MediaDrm's constructor throws UnsupportedSchemeException when Widevine is unavailable.
        // That happens before the try, so the exception reaches the caller and there is nothing to
        // release.
        val drm = MediaDrm(C.WIDEVINE_UUID)

        val result = try { StringWriter().use { writer ->
            val json = JsonWriter(writer)
            json.beginObject()
            // 支持的 DRM
            json.name("drmSystemsWithInfo").beginArray()
            // Widevine
            json.beginObject()
            // The Widevine entry is always written, with its level and systemId read from MediaDrm
            // properties. PlayReady is added only when the scheme is supported, and its entry
            // carries just the name.
            json.name("system").value("Widevine")
            json.name("level").value(drm.getPropertyString("securityLevel"))
            json.name("systemId").value(drm.getPropertyString("systemId"))
            json.endObject()
            // PlayReady
            if (MediaDrm.isCryptoSchemeSupported(C.PLAYREADY_UUID)) {
                json.beginObject()
                json.name("system").value("PlayReady")
                json.endObject()
            }

            json.endArray()

            // HDCP
            json.name("hdcpLevel").value(drm.getPropertyString("hdcpLevel"))
            json.name("maxHdcpLevel").value(drm.getPropertyString("maxHdcpLevel"))

            json.endObject()
            writer.toString()
        } } finally {
            // Released once the JSON is complete, because every property read needs the open
            // MediaDrm, and also when a read throws.
            drm.release()
        }
        return result
    }

    /**
     * Reads under mediaPlayerState's own monitor. The value is consistent only if writers lock the
     * same object.
     */
    @JavascriptInterface
    fun getDuration(): Int = synchronized(mediaPlayerState) { mediaPlayerState.durationMs }

    @JavascriptInterface
    fun seekTo(time: Int) {
        val impl = parent as PlayerImpl
        // Sends a seek action with second argument 1 and then posts a SeekTask. seekRelative sends
        // second argument 0 and posts nothing.
        impl.sendCommand(SeekPlayerAction(time, 1))

        val task = SeekTask(time, 2, impl)
        impl.handler.post(task)
    }

    @JavascriptInterface
    fun seekRelative(time: Int) {
        val impl = parent as PlayerImpl
        impl.sendCommand(SeekPlayerAction(time, 0))
    }

    @JavascriptInterface
    fun setSpeed(speed: Float) {
        val impl = parent as PlayerImpl
        // The speed is not validated here and is passed to the posted task unchanged.
        val task = PlaybackSpeedTask(impl, speed)
        impl.handler.post(task)
    }

    @JavascriptInterface
    fun reloadStream(mediaUrlString: String) {
        val request = JsonReader(StringReader(mediaUrlString)).use {
            PortalJson.readMediaUrl(it)
        }

        val impl = parent as PlayerImpl
        // Same parsing path as playInfo, but the setup task gets 1 as its last argument.
        val task = PlayerSetupTask(impl, request, 1)
        impl.handler.post(task)
    }

    @JavascriptInterface
    fun isPlaying(): Boolean = synchronized(mediaPlayerState) { mediaPlayerState.playing }

    @JavascriptInterface
    fun getLivePosition(): Long = synchronized(mediaPlayerState) {
        // While paused the stored position is returned unchanged, so no extrapolation is applied.
        if (!mediaPlayerState.playing) {
            mediaPlayerState.livePositionMs
        } else {
            // Here sampleTimeNs holds a System.nanoTime() stamp, and dividing by 1,000,000 turns
            // nanoseconds into milliseconds. With livePositionMs 5000 and 2,500,000,000 ns elapsed,
            // the result is 7500.
            mediaPlayerState.livePositionMs + ((System.nanoTime() - mediaPlayerState.sampleTimeNs) / 1000000)
        }
    }

    @JavascriptInterface
    fun getAudioTracks(): String? {
        return try {
            val impl = parent as PlayerImpl
            // Only the read of audioGroups is locked, and serialization runs after the monitor is
            // released. Any exception, including a failed cast, becomes a null result.
            synchronized(impl.playbackState) {
                impl.playbackState.audioGroups
            }.let {
                trackGroupArrayToJson(it)
            }
        } catch (ignore: Exception) {
            null
        }
    }

    @JavascriptInterface
    fun getTextTracks(): String? {
        return try {
            val impl = parent as PlayerImpl
            // Text groups come from textTracks() without taking the playbackState lock.
            impl.textTracks().let {
                trackGroupArrayToJson(it)
            }
        } catch (ignore: Exception) {
            null
        }
    }

    @JavascriptInterface
    fun getSelectedAudioTrack(): String? {
        try {
            val impl = parent as PlayerImpl

            // The JSON id is the selected group's position within audioGroups, found with indexOf.
            // If the selected group equals element 2, the id is 2, and if it is not found the
            // method returns null.
            val trackGroup = synchronized(impl.playbackState) {
                impl.playbackState.audioTrack
            }

            if (trackGroup != null) {
                val currentAudioTrack = synchronized(impl.playbackState) { impl.playbackState.audioTrack }
                val audioGroups = synchronized(impl.playbackState) { impl.playbackState.audioGroups }
                val index =
                    if (currentAudioTrack != null) audioGroups.indexOf(currentAudioTrack) else -1
                if (index != -1) {
                    return trackGroupToJson(currentAudioTrack, index)
                }
            }
        } catch (ignore: Exception) {
        }

        return null
    }

    @JavascriptInterface
    fun getSelectedTextTrack(): String? {
        try {
            val impl = parent as PlayerImpl
            // The TvView subtitle pair is used only when ExoPlayer has no selected text track.
            val trackGroup =
                synchronized(impl.playbackState) { impl.playbackState.textTrack }
            if (trackGroup != null) {
                val currentTextTrack = synchronized(impl.playbackState) { impl.playbackState.textTrack }
                val textGroups = impl.textTracks()
                val index =
                    if (currentTextTrack != null) textGroups.indexOf(currentTextTrack) else -1
                if (index != -1) {
                    return trackGroupToJson(currentTextTrack, index)
                }
            } else {
                // 无 ExoPlayer 字幕轨道时取 TvView 的字幕轨道
                val (track, index) = impl.dvbTextTrack()
                if (track != null) {
                    return tvTrackToJson(index, track)
                }
            }
        } catch (ignore: Exception) {
        }

        return null
    }

    @JavascriptInterface
    fun setAudioTrack(trackIndex: Int): Boolean {
        val impl = parent as PlayerImpl
        val player = impl.player

        // Without an ExoPlayer instance this returns false, because there is no TvView path for
        // audio here.
        if (player != null) {
            return synchronized(impl.playbackState) { impl.playbackState.audioGroups }.run {
                // An index at or above the group count returns false, and nothing is posted.
                if (trackIndex < length) {
                    val track = this[trackIndex]

                    // 优先 E-AC3 JOC
                    if (track.length > 1) {
                        // Scans every format in a multi-format group for E-AC3 JOC. For [AC3,
                        // E-AC3 JOC] with JOC support, override index 1 is posted. Without support
                        // it falls through to index 0, and single-format groups skip the scan.
                        for (i in 0 until track.length) {
                            val format = track.getFormat(i)
                            if (format.sampleMimeType == MimeTypes.AUDIO_E_AC3_JOC &&
                                impl.audioCapabilities.isEac3JocSupported
                            ) {
                                impl.handler.post(
                                    PlayerActionTask(impl, TrackOverrideAction(track, i), 1)
                                )

                                // run is inline, so this return leaves setAudioTrack itself and
                                // not just the lambda.
                                return true
                            }
                        }
                    }

                    impl.handler.post(PlayerActionTask(impl, TrackOverrideAction(track, 0), 1))

                    return true
                }

                false
            }
        }

        return false
    }

    @JavascriptInterface
    fun setTextTrack(trackIndex: Int): Boolean {
        val impl = parent as PlayerImpl
        val player = impl.player

        if (player != null) {
            // The index is checked against playbackState.textGroups, while getTextTracks lists
            // textTracks(). The same index is assumed to mean the same group in both.
            return synchronized(impl.playbackState) { impl.playbackState.textGroups }.run {
                if (trackIndex < length) {
                    impl.handler.post(PlayerActionTask(impl, TrackOverrideAction(this[trackIndex], 0), 1))

                    return true
                }

                false
            }
        } else {
            // The TvView path selects a subtitle track by the id at that position. It reports true
            // even when tvView is null.
            impl.tvView?.run {
                selectTrack(TvTrackInfo.TYPE_SUBTITLE, getTracks(TvTrackInfo.TYPE_SUBTITLE)[trackIndex].id)
            }
        }

        return true
    }

    @JavascriptInterface
    fun clearTextTrack(): Boolean {
        val impl = parent as PlayerImpl
        val player = impl.player

        if (player != null) {
            // The clearer is built from the selected track's type. With no selected text track the
            // method returns false.
            synchronized(impl.playbackState) {
                impl.playbackState.textTrack
            }?.run {
                val task = TrackOverrideClearer(type)
                impl.handler.post(PlayerActionTask(impl, task, 1))

                return true
            }

            return false
        } else {
            impl.tvView?.run {
                // Passing null as the track id deselects TvView subtitles.
                selectTrack(TvTrackInfo.TYPE_SUBTITLE, null)
            }
        }

        return true
    }

    @JavascriptInterface
    fun setDVBAudioTrack(trackIndex: Int): Boolean {
        val impl = parent as PlayerImpl
        val tvView = impl.tvView

        // apply is inline, so this return true exits the method. false is returned only when
        // tvView is null.
        tvView?.apply {
            selectTrack(TvTrackInfo.TYPE_AUDIO, getTracks(TvTrackInfo.TYPE_AUDIO)[trackIndex].id)
            return true
        }

        return false
    }

    @JavascriptInterface
    fun getDVBAudioTracks(): String? {
        return try {
            val impl = parent as PlayerImpl
            // dvbAudioTracks() is serialized the same way as the ExoPlayer lists, one entry per
            // group.
            impl.dvbAudioTracks().let {
                trackGroupArrayToJson(it)
            }
        } catch (ignore: Exception) {
            null
        }
    }

    @JavascriptInterface
    fun getSelectedDVBAudioTrack(): String? {
        try {
            val impl = parent as PlayerImpl
            // The index is the one dvbAudioTrack reports, and the method returns null when no
            // track is selected.
            val (track, index) = impl.dvbAudioTrack()
            if (track != null) {
                return tvTrackToJson(index, track)
            }
        } catch (ignore: Exception) {
        }

        return null
    }

    @JavascriptInterface
    fun getPosition(): Int = synchronized(mediaPlayerState) {
        // Extrapolation works as in getLivePosition, and the result is then clamped. With positionMs
        // 9000, a 2000 ms delta and durationMs 10000, the 11000 becomes 10000. A durationMs of 0 means there
        // is no upper clamp, and negative results become 0.
        val elapsedMs = if (!mediaPlayerState.playing) 0L else (System.nanoTime() - mediaPlayerState.sampleTimeNs) / 1000000
        val position = (mediaPlayerState.positionMs + elapsedMs).toInt()
        if (position <= 0) 0 else if (1 <= mediaPlayerState.durationMs && mediaPlayerState.durationMs <= position) mediaPlayerState.durationMs else position
    }

    @JavascriptInterface
    fun getCorrectedPosition(): Int = synchronized(mediaPlayerState) {
        // A null or negative base returns -1. Time is added only while playing is true and stalled is
        // false, and the result is clamped like getPosition.
        mediaPlayerState.basePositionMs?.let { baseTime ->
            if (baseTime >= 0) {
                val elapsedMs = if (mediaPlayerState.playing && !mediaPlayerState.stalled)
                    (System.nanoTime() - mediaPlayerState.sampleTimeNs) / 1000000
                else 0L

                // For example, base 4000 with 1500 ms elapsed gives 5500 while playing and not
                // stalled. While stalled the result stays at 4000.
                val corrected = (baseTime + elapsedMs).toInt()

                if (corrected <= 0) 0
                else if (1 <= mediaPlayerState.durationMs && mediaPlayerState.durationMs <= corrected) mediaPlayerState.durationMs
                else corrected
            } else -1
        } ?: -1
    }

    @JavascriptInterface
    fun hasThumbnails() = false

    @JavascriptInterface
    fun getThumbnailDescription(tickTime: Long) {
        val impl = parent as PlayerImpl
        impl.handler.post(ThumbnailTask(impl, tickTime))
    }

    @JavascriptInterface
    fun getQoSStatistics(): String {
        // Serialization is left to PlaybackState.writeJson, which is called here without taking
        // mediaPlayerState's monitor.
        return StringWriter().use { writer ->
            mediaPlayerState.writeJson(JsonWriter(writer))
            writer.toString()
        }
    }

    @JavascriptInterface
    fun updateSubtitlesMargin(isSubtitlesInputEnabled: Boolean) {
        val impl = parent as PlayerImpl
        val task = PlayerSwapTask(impl, isSubtitlesInputEnabled, 1)

        impl.handler.post(task)
    }

    @JavascriptInterface
    fun getResolution(): String? {
        val metric = ctx.resources.configuration

        // The values are in dp, not pixels, for example "960x540". When either dimension is 0 the
        // result is null.
        return if (metric.screenWidthDp != 0 && metric.screenHeightDp != 0) {
            "${metric.screenWidthDp}x${metric.screenHeightDp}"
        } else null
    }

    @JavascriptInterface
    fun smartLibSetLogLevel(logLevel: Int) {
        val impl = parent as PlayerImpl
        // Log level changes are queued on the handler, like the other library calls below.
        impl.handler.post(LogLevelSetter(logLevel))
    }

    @JavascriptInterface
    fun smartLibInit(analyticsAddress: String, nanoCDNHost: String, zenmetorDomainNames: String) {
        val impl = parent as PlayerImpl
        // All three strings are passed to the task unchanged, and the call does not check them
        // here.
        impl.handler.post(SmartLibInitTask(impl, analyticsAddress, nanoCDNHost, zenmetorDomainNames))
    }

    @JavascriptInterface
    fun smartLibSetUUID(uuid: String) {
        val impl = parent as PlayerImpl
        // The UUID is posted in a UuidTask whose first argument is 8.
        impl.handler.post(UuidTask(8, uuid))
    }

    @JavascriptInterface
    fun getPlayerVersion() = "Media3 1.3.1"

    @JavascriptInterface
    @JvmOverloads
    fun getRecalculatedPosition(mainNow: Long, flag: Boolean = true): Long = (parent as PlayerImpl)
        .streamSession?.streamingSession?.getPositionForPlayback(mainNow, flag) ?: mainNow

    @JavascriptInterface
    fun tuneToChannel(channelId: Long, inputId: String) {
        val impl = parent as PlayerImpl
        // The whole tune runs only when tvView is non-null. Otherwise the call does nothing.
        impl.tvView?.run {
            val channels = impl.channels
            var index = -1
            // A linear search for the channel id leaves index at -1 when the id is not in
            // impl.channels.
            for ((i, channel) in channels.withIndex()) {
                if (channel.id() == channelId) {
                    index = i
                    break
                }
            }

            val currentIndex = impl.currentChannelIndex
            // With current 5, target 6 gives 1, target 4 gives 2, and target 9 gives 3. An unknown
            // current index (-1) always gives 3.
            val direction =
                if (currentIndex != -1)
                    when (index - currentIndex) {
                        -1 -> 2
                        1 -> 1
                        else -> 3
                    } else 3

            val channelUri = TvContract.buildChannelUri(channelId)
            val params = Bundle()

            // 3600秒时长
            params.putInt("TS_DURATION_SECONDS", 3600)

            val delayHandler = impl.delayHandler
            // Clears every pending delayed callback first, so only the most recent tune can still
            // have a ChannelDelayedTask waiting.
            delayHandler.removeCallbacksAndMessages(null)
            impl.handler.post(TuneTask(impl, index, this, inputId, channelUri, params, direction))
            // The 30000 ms follow-up task is scheduled only for one-step moves, that is direction
            // 1 or 2.
            if (direction != 3) delayHandler.postDelayed(ChannelDelayedTask(impl, index, this, inputId), 30000)
            return
        }
    }
}
