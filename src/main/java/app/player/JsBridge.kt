/*
 * Exposes @JavascriptInterface methods that let a portal page running in a WebView call into
 * Android. Most playback calls go to a PlayerJsBridge that wraps the main player. A second
 * wrapper, for the picture-in-picture player, is reachable only through getPlayerBridge. Calls
 * that touch the host activity cast the PortalHost to FullscreenActivity, and most of them post
 * work to its handler, because WebView runs these methods on its own bridge thread. Other methods
 * read device, network, audio and package state, write home-screen preview channels and Watch Next
 * rows through the TV provider, and collect CAS data in a coroutine before handing one JSON string
 * back to the activity.
 */
package app.player

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.media.AudioFormat
import android.media.AudioManager
import android.media.MediaCodecList
import android.media.UnsupportedSchemeException
import android.media.tv.TvContract
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.util.JsonReader
import android.util.JsonWriter
import android.view.accessibility.CaptioningManager
import android.webkit.JavascriptInterface

import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.PreviewChannel
import androidx.tvprovider.media.tv.PreviewChannelHelper
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.Program
import androidx.tvprovider.media.tv.TvContractCompat

import app.util.AndroidIdProvider
import app.util.ChannelPreviewWriter

import java.io.IOException
import java.io.StringWriter
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.Locale

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import nl.wellaria.tnd.R

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat

import tv.norvator.htmlapp.FullscreenActivity


/**
 * Both player controllers must be PlayerImpl instances, because their playbackState is read
 * through a cast that throws ClassCastException for any other type. Both wrappers are built once,
 * here, and are then shared by every bridge call. The coroutine scope is used only by getCASInfo.
 */
class JsBridge(ctx: Context, parent: PortalHost, parentPlayer: PlayerController, parentPiPPlayer: PlayerController, private val scope: CoroutineScope) {
    private val parent: PortalHost = parent
    private val context: Context = ctx
    /**
     * This is index 0 in getPlayerBridge, and it is the target of every playback delegate in this
     * class that takes no player id.
     */
    private val player: PlayerJsBridge = PlayerJsBridge(ctx, parentPlayer, (parentPlayer as PlayerImpl).playbackState)
    /**
     * This is index 1 in getPlayerBridge; none of the direct delegates below reach it.
     */
    private val pipPlayer: PlayerJsBridge = PlayerJsBridge(ctx, parentPiPPlayer, (parentPiPPlayer as PlayerImpl).playbackState)
    companion object {
        const val TAG = "PortalJSBridge"
    }

    // Runs a TOI service request and suspends until its callback delivers the result; null on failure.
    private suspend fun toiServiceUtil(block: (CallbackHolder) -> Unit): String? =
        suspendCoroutine { cont ->
            try {
                // The continuation passes into CallbackHolder, so the suspended caller resumes
                // only when that holder resumes it with ToiService's answer.
                block(CallbackHolder(cont))
            } catch (e: Exception) {
                // A synchronous throw from the request means no answer arrives through the
                // callback, so the caller is resumed here with null instead of staying suspended.
                cont.resume(null)
            }
        }

    /**
     * Each wrapper from here to getVersionInfo issues one ToiService query and yields its string
     * answer, or null when the request threw. getCASInfo calls them one after another.
     */
    private suspend fun getChipID(): String? = toiServiceUtil { callback -> ToiService.getChipID(callback) }

    private suspend fun getClassSubscription(soid: String): String? =
        toiServiceUtil { callback -> ToiService.getClassSubscription(soid, callback) }

    private suspend fun getSoidLabel(soid: String): String? =
        toiServiceUtil { callback -> ToiService.getSoidLabel(soid, callback) }

    private suspend fun getSoids(): String? = toiServiceUtil { callback -> ToiService.getSoids(callback) }

    private suspend fun getTerminalActivationState(): String? =
        toiServiceUtil { callback -> ToiService.getTerminalActivationState(callback) }

    private suspend fun getTerminalNetworkState(): String? =
        toiServiceUtil { callback -> ToiService.getTerminalNetworkState(callback) }

    private suspend fun getUniqueAddress(): String? = toiServiceUtil { callback -> ToiService.getUniqueAddress(callback) }

    private suspend fun getVersionInfo(): String? = toiServiceUtil { callback -> ToiService.getVersionInfo(callback) }

    /**
     * This is looked up again on every read. API 33 and later use the PackageInfoFlags overload,
     * and older releases use the int-flags overload. The result is null only when the package
     * manager cannot find this app's own package.
     */
    private val packageInfo: PackageInfo?
        @Suppress("DEPRECATION")
        get()  {
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0L))
                } else {
                    context.packageManager.getPackageInfo(context.packageName, 0)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }

    /**
     * Returns the data URI of the host activity's current intent as a string, or null when the
     * intent or its data is absent.
     */
    @JavascriptInterface
    fun getAppInAppParams(): String? = (parent as FullscreenActivity).let { host ->
         host.intent?.dataString
    }

    /**
     * The activity's own goToIdx runs later on the handler's thread, so this call returns to
     * JavaScript before any navigation happens.
     */
    @JavascriptInterface
    fun goToIdx() {
        with(parent as FullscreenActivity) { handler.post { goToIdx() } }
    }

    @JavascriptInterface
    fun leavePortal() {
        // Unlike its neighbours, this calls finish directly on the bridge thread instead of
        // posting it to the handler.
        parent.finish()
    }

    /**
     * Activity.referrer can be null, and JavaScript then receives null.
     */
    @JavascriptInterface
    fun getAppOpeningLocation(): String? = (parent as FullscreenActivity).let { host ->
        host.referrer?.toString()
    }

    @JavascriptInterface
    fun setCallback(callback: String) {
        (parent as FullscreenActivity).let { host ->
            host.handler.post {
                // The callback name is stored only when the posted runnable runs. A page call that
                // depends on it immediately after this returns may still see the previous value.
                host.setCallback(callback)
            }
        }
    }

    @JavascriptInterface
    fun setKeyCallback(callback: String) {
        (parent as FullscreenActivity).let { host ->
            host.handler.post {
                // This is the same posted handoff as setCallback, but it goes to setKeyCallback.
                host.setKeyCallback(callback)
            }
        }
    }

    @JavascriptInterface
    fun setKeyUpCallback(callback: String) {
        (parent as FullscreenActivity).let { host ->
            host.handler.post {
                // This is the same posted handoff as setCallback, but it goes to setKeyUpCallback.
                host.setKeyUpCallback(callback)
            }
        }
    }

    @JavascriptInterface
    fun onExpertModeChanged(enabled: Boolean) {
        (parent as FullscreenActivity).let { host ->
            host.handler.post {
                // No background URL is passed; onExpertModeChangedWithBackground is the variant
                // that supplies one.
                host.setExpertMode(enabled, null)
            }
        }
    }

    @JavascriptInterface
    fun onExpertModeChangedWithBackground(enabled: Boolean, backgroundUrl: String) {
        (parent as FullscreenActivity).let { host ->
            host.handler.post {
                host.setExpertMode(enabled, backgroundUrl)
            }
        }
    }

    /**
     * Exceptions thrown by the player wrapper are not caught here; they leave the bridge call.
     */
    @JavascriptInterface
    @Throws(Exception::class)
    fun playInfo(infoStr: String) { player.playInfo(infoStr) }

    @JavascriptInterface
    @Throws(Exception::class)
    fun reloadStream(mediaUrlString: String) { player.reloadStream(mediaUrlString) }

    @JavascriptInterface
    @Throws(UnsupportedSchemeException::class, IOException::class)
    fun getPlayerCapabilities(): String { return player.getPlayerCapabilities() }

    /**
     * Returns the wrapper object itself, so the page can call its methods directly. For example,
     * id 1 gives the picture-in-picture wrapper, while id 2 or -1 throws.
     */
    @JavascriptInterface
    @Throws(Exception::class)
    fun getPlayerBridge(id: Int): PlayerJsBridge = when (id) {
        0 -> player
        1 -> pipPlayer
        else -> throw Exception("invalid player id")
    }

    @JavascriptInterface
    fun clearBrowserCache() {
        with(parent as FullscreenActivity) { handler.post { clearBrowserCache() } }
    }

    @JavascriptInterface
    fun getFirmwareVersion(): String {
        // Build.DISPLAY is the build display string, not a numeric version.
        return Build.DISPLAY
    }

    @JavascriptInterface
    fun getVersionRelease(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * This delegate and the playback delegates that follow act only on the main player. The
     * picture-in-picture player has to be driven through getPlayerBridge(1).
     */
    @JavascriptInterface
    fun playUrl(url: String) = player.playUrl(url)

    @JavascriptInterface
    fun stop() = player.stop()

    @JavascriptInterface
    fun pause() = player.pause()

    @JavascriptInterface
    fun resume() = player.resume();

    @JavascriptInterface
    fun togglePause() = player.togglePause()

    @JavascriptInterface
    fun seekRelative(ms: Int) = player.seekRelative(ms)

    @JavascriptInterface
    fun seekTo(pos: Int) = player.seekTo(pos)

    @JavascriptInterface
    fun setFocus(hasFocus: Boolean) = player.setFocus(hasFocus)

    @JavascriptInterface
    fun isPlaying(): Boolean = player.isPlaying()

    @JavascriptInterface
    fun getAudioTracks(): String? = player.getAudioTracks()

    @JavascriptInterface
    fun getSelectedAudioTrack(): String? = player.getSelectedAudioTrack()

    @JavascriptInterface
    fun setAudioTrack(track: Int): Boolean = player.setAudioTrack(track)

    @JavascriptInterface
    fun getPosition(): Int = player.getPosition()

    @JavascriptInterface
    fun getDuration(): Int = player.getDuration()

    @JavascriptInterface
    @JvmOverloads
    fun getRecalculatedPosition(programTimeAtCenter: Long, isDVBJson: Boolean = true): Long = player.getRecalculatedPosition(programTimeAtCenter, isDVBJson)

    @JavascriptInterface
    fun getTextTracks(): String? = player.getTextTracks()

    @JavascriptInterface
    fun getSelectedTextTrack(): String? = player.getSelectedTextTrack()

    @JavascriptInterface
    fun setTextTrack(track: Int): Boolean = player.setTextTrack(track)

    @JavascriptInterface
    fun clearTextTrack(): Boolean = player.clearTextTrack()

    @JavascriptInterface
    fun getDVBAudioTracks(): String? = player.getDVBAudioTracks()

    @JavascriptInterface
    fun getSelectedDVBAudioTrack(): String? = player.getSelectedDVBAudioTrack()

    @JavascriptInterface
    fun setDVBAudioTrack(track: Int): Boolean = player.setDVBAudioTrack(track)

    @JavascriptInterface
    @Throws(IOException::class)
    fun getQoSStatistics(): String = player.getQoSStatistics()

    @JavascriptInterface
    fun tuneToChannel(channelId: Long, inputId: String) = player.tuneToChannel(channelId, inputId)

    @JavascriptInterface
    fun setSpeed(speed: Float) = player.setSpeed(speed)

    @JavascriptInterface
    fun supportsInitialPosition(): Boolean = player.supportsInitialPosition()

    @JavascriptInterface
    fun smartLibInit(analyticsAddress: String, nanoCDNHost: String, zenmetorDomainNames: String) =
        player.smartLibInit(analyticsAddress, nanoCDNHost, zenmetorDomainNames)

    @JavascriptInterface
    fun smartLibSetLogLevel(level: Int) = player.smartLibSetLogLevel(level)

    @JavascriptInterface
    fun smartLibSetUUID(uuid: String) = player.smartLibSetUUID(uuid)

    /**
     * This toggles mute rather than setting it, so two calls return to the starting state. The
     * system volume UI appears only when showUi is true.
     */
    @JavascriptInterface
    fun adjustMute(showUi: Boolean) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        audioManager!!.adjustVolume(AudioManager.ADJUST_TOGGLE_MUTE, if (showUi) AudioManager.FLAG_SHOW_UI else 0)
    }

    /**
     * Only the sign of steps matters: 5 and 1 both raise the volume by one system step, and -3
     * lowers it by one. With 0 the volume stays the same, but the UI can still be shown.
     */
    @JavascriptInterface
    fun adjustVolume(steps: Int, showUi: Boolean, playSound: Boolean) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        val direction = if (steps > 0) {
            AudioManager.ADJUST_RAISE
        } else if (steps < 0) {
            AudioManager.ADJUST_LOWER
        } else {
            AudioManager.ADJUST_SAME
        }
        audioManager!!.adjustVolume(
            direction,
            (if (showUi) AudioManager.FLAG_SHOW_UI else 0) or (if (playSound) AudioManager.FLAG_PLAY_SOUND else 0)
        )
    }

    @JavascriptInterface
    fun areCaptionsEnabled(): Boolean {
        // A missing captioning service counts as captions disabled rather than failing.
        val captioningManager = context.getSystemService(Context.CAPTIONING_SERVICE) as? CaptioningManager
        return captioningManager?.isEnabled == true
    }

    /**
     * Returns a MAC address as six lowercase two-digit hex groups joined by colons. An interface
     * named eth0 is preferred; otherwise the first qualifying interface in enumeration order is
     * used. The result is null when none qualify or enumeration throws SocketException.
     */
    @JavascriptInterface
    fun getMACAddress(): String? {
        try {
            // getNetworkInterfaces returns an Enumeration, and Collections.list copies it into a
            // List that the for-loop can walk.
            val all: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
            var res0: String? = null
            var res1: String? = null
            for (nif in all) {
                if (nif.isLoopback) continue
                // Filter out "virtual" things
                if (nif.parent != null) continue
                val macBytes = nif.hardwareAddress
                // Interfaces with no hardware address, or with one that is not exactly 6 bytes
                // long, are skipped.
                if (macBytes == null || macBytes.size != 6) continue
                // Masking with 0xFF turns each signed byte into the range 0 to 255 before
                // formatting. For example, byte -86 prints as aa; unmasked it would print as
                // ffffffaa.
                val res = String.format("%02x:%02x:%02x:%02x:%02x:%02x", (macBytes[0].toInt() and 0xFF), (macBytes[1].toInt() and 0xFF), (macBytes[2].toInt() and 0xFF),
                    (macBytes[3].toInt() and 0xFF), (macBytes[4].toInt() and 0xFF), (macBytes[5].toInt() and 0xFF))
                // Only the first qualifying interface is kept as the fallback.
                if (res0 == null) res0 = res
                // A match on eth0 overrides the fallback wherever that interface appears in the
                // list.
                if ("eth0" == nif.name) {
                    res1 = res
                }
            }
            return res1 ?: res0
        } catch (e: SocketException) {
        }
        return null
    }

    @JavascriptInterface
    fun getIpAddress(): String? {
        // The result is the textual local address the routing table picks for outgoing traffic.
        // Any IOException, including a missing route, gives null.
        return try {
            DatagramSocket().use { socket ->
                // Connecting a UDP socket sends nothing; it only selects the local address of the outgoing route.
                socket.connect(InetSocketAddress("193.0.14.129", 53))
                // A socket left unbound reports a null local address. That case becomes a
                // SocketException, which is an IOException, so the outer catch returns null.
                val localAddress = socket.localAddress
                    ?: throw SocketException("connect succeeded but did not bind socket")
                localAddress.hostAddress
            }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Reports the transport of the default network. WIFI wins when a network has both Wi-Fi and
     * Ethernet transports. Any other transport, or no active network, gives an empty string.
     */
    @JavascriptInterface
    fun getInterfaceActive(): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val activeNetwork = connectivityManager!!.activeNetwork ?: return ""
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return ""
        return if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            "WIFI"
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            "Ethernet"
        } else {
            ""
        }
    }

    @JavascriptInterface
    fun isActiveNetwork(): Boolean {
        // This is true whenever a default network exists, regardless of whether it can reach the
        // internet.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivityManager!!.activeNetwork != null
    }

    /**
     * Builds a JSON object with a null groupKeyId, an ISO-8601 UTC timestamp, and an HMAC-SHA256
     * signature encoded in URL-safe Base64.
     */
    @JavascriptInterface
    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun getTvApiGroupKey(): String = StringWriter().use { out ->
        val timeStamp = ISODateTimeFormat.dateTime().print(DateTime.now(DateTimeZone.UTC))
        // The signed text joins the timestamp, an empty middle field and the custom Android id
        // with commas. For example, timestamp T and id X give "T,,X".
        val sigContent = "${timeStamp},,${getCustomAndroidId()}"
        // No group key secret is configured for this app.
        val secret: String? = null
        val secretKeyBytes = Base64.decode(secret, Base64.URL_SAFE);
        val mac: Mac = Mac.getInstance("HmacSHA256")
        val secretKey = SecretKeySpec(secretKeyBytes, "HmacSHA256")
        mac.init(secretKey)
        val signature = mac.doFinal(sigContent.toByteArray(StandardCharsets.UTF_8))

        // URL_SAFE uses - and _ in place of + and /. NO_PADDING drops trailing '=' characters, and
        // NO_WRAP keeps the output on one line.
        val encodedSignature =
            Base64.encodeToString(signature, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val writer = JsonWriter(out)
        writer.beginObject()
        // The cast selects JsonWriter's String overload, which writes a JSON null for a null
        // value.
        writer.name("groupKeyId").value(null as String?)
        writer.name("groupKeyTime").value(timeStamp)
        writer.name("groupKeySignature").value(encodedSignature)
        writer.endObject()
        out.toString()
    }

    @JavascriptInterface
    fun supportsTvApiGroupKey(): Boolean {
        // This always reports false, whatever getTvApiGroupKey does.
        return false
    }

    @JavascriptInterface
    fun getTVApiEnv(): String = ""

    @JavascriptInterface
    fun getAndroidId(): String {
        try {
            // Settings.Secure.getString can return null, and that null becomes the empty string
            // like the not-found case.
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            return androidId ?: ""
        } catch (e: Settings.SettingNotFoundException) {
            // fall back to the empty string
        }
        return ""
    }

    @JavascriptInterface
    @Throws(IOException::class)
    fun updateCustomAndroidId() {
        val context = context
        // The id is regenerated and saved only when the stored id starts with "androidstb". Any
        // other stored value is left untouched.
        if (AndroidIdProvider.getCustomAndroidId(context).startsWith("androidstb")) {
            AndroidIdProvider.saveCustomAndroidId(context, AndroidIdProvider.generateCustomAndroidId(context))
        }
    }

    @JavascriptInterface
    @Throws(IOException::class)
    fun getCustomAndroidId() : String {
        // The value comes from AndroidIdProvider, not from Settings.Secure as in getAndroidId; it
        // is also part of the text signed in getTvApiGroupKey.
        return AndroidIdProvider.getCustomAndroidId(context)
    }

    /**
     * Starts a deep link into package id and reports the outcome as JSON, such as
     * {"isOk":true,"appExists":true}. ActivityNotFoundException gives isOk false and appExists
     * false. Any other exception gives isOk false with appExists still true.
     */
    @JavascriptInterface
    @Throws(IOException::class)
    fun openAppInApp(id: String, path: String): String =
        with(parent as FullscreenActivity) {
            val deeplinkIntent =
                Intent(Intent.ACTION_VIEW).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    data = Uri.parse(path)
                    setPackage(id)
                    // SINGLE_TOP with CLEAR_TOP lets an already running target activity receive
                    // the intent, after activities above it are removed, instead of stacking a new
                    // instance.
                    addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                }
            var isOk = false
            var appExists = true
            try {
                // Request code 1 separates results of this launch from openStore's request code 2.
                startActivityForResult(deeplinkIntent, 1)
                isOk = true
            } catch(e: ActivityNotFoundException) {
                appExists = false
            } catch(e: Exception) {
            }
            StringWriter().use { out ->
                val writer = JsonWriter(out)
                writer.beginObject()
                writer.name("isOk").value(isOk)
                writer.name("appExists").value(appExists)
                writer.endObject()
                out.toString()
            }
        }

    @JavascriptInterface
    fun openStore(id: String) {
        val activity = parent as FullscreenActivity
        // The market URI carries the package id as its id query parameter.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id"))
        // When no installed activity handles the market URI, nothing is started and the page gets
        // no signal.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivityForResult(intent, 2)
        }
    }

    @JavascriptInterface
    fun isTargetAppInstalled(id: String): Boolean {
        val activity = parent as FullscreenActivity
        // A package counts as installed only if it has a launch intent and that intent resolves to
        // at least one activity. A package without a launcher entry reports false.
        val launchIntent = activity.packageManager.getLaunchIntentForPackage(id) ?: return false
        return activity.packageManager
            .queryIntentActivities(launchIntent, PackageManager.GET_RESOLVED_FILTER)
            .isNotEmpty()
    }

    @JavascriptInterface
    fun getAndroidAppVersion(): String =
        packageInfo?.versionName ?: "??"

    @JavascriptInterface
    @Suppress("DEPRECATION")
    fun getAndroidAppVersionCode() : String = packageInfo?.let { pi ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            "${pi.longVersionCode}"
        } else {
            "${pi.versionCode}"
        }
    } ?: ""

    @JavascriptInterface
    fun getLauncherVersion(): String = "??"

    @JavascriptInterface
    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppStoreId(): String {
        val packageName = context.packageName
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.packageManager.getInstallSourceInfo(packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(packageName)
        }.toString()
    }

    @JavascriptInterface
    fun getCorrectedPosition(): Int = player.getCorrectedPosition()

    @JavascriptInterface
    fun getLivePosition(): Long = player.getLivePosition()

    /**
     * These identifiers are fixed strings and do not read context.packageName.
     */
    @JavascriptInterface
    fun getAppID(): String = "tnd"
    @JavascriptInterface
    fun getApplicationID(): String = "nl.wellaria.tnd"
    @JavascriptInterface
    fun getBoxType(): String = Build.MODEL

    @JavascriptInterface
    fun getManufacturer(): String = Build.MANUFACTURER

    @JavascriptInterface
    fun getResolution(): String? = player.getResolution()

    @JavascriptInterface
    fun getScreenResolution(): String {
        // System resources are used, so the size does not depend on this activity's configuration.
        // The width comes first; for example, 1920 by 1080 pixels gives "1920x1080".
        val displayMetrics = Resources.getSystem().displayMetrics
        return "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}"
    }

    @JavascriptInterface
    fun getDeviceLanguage(): String {
        val locale = Locale.getDefault()
        // The language and country are joined by an underscore, for example "nl_NL". A locale
        // without a country yields a trailing underscore, as in "nl_".
        return "${locale.language}_${locale.country}"
    }

    @JavascriptInterface
    fun getStaticUrl(appVersion: String): String {
        // The empty path segment makes the path end in "/androidtv/" before the v query parameter,
        // which carries appVersion.
        val staticUrl = Uri.Builder()
            .scheme("https")
            .authority("assets.portal.example")
            .appendPath("androidtv")
            .appendPath("")
            .appendQueryParameter("v", appVersion)
        return staticUrl.toString()
    }

    @JavascriptInterface
    fun isHEVCSupported(): Boolean {
        // Any codec that lists video/hevc counts, whether encoder or decoder, and the type match
        // ignores case. The scan stops at the first hit.
        MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.forEach { codecInfo ->
            codecInfo.supportedTypes.forEach { supportedType ->
                if (supportedType.equals("video/hevc", ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    @JavascriptInterface
    fun getPlayerVersion(): String = player.getPlayerVersion()

    @JavascriptInterface
    fun startNewApp(id: String, path: String) {
        // Unlike openAppInApp, this catches nothing. A failed launch throws before finish is
        // reached, while a successful one closes the host activity right after the start call.
        with(parent as FullscreenActivity) {
            // Clear top replaces a previously opened in-app instance
            val deeplinkIntent =
                Intent(Intent.ACTION_VIEW).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    data = Uri.parse(path)
                    setPackage(id)
                    addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                }
            startActivity(deeplinkIntent)
            finish()
        }
    }

    @JavascriptInterface
    fun reportState() {
        with(parent as FullscreenActivity) {
            // The activity's reportState runs later on the handler thread, so nothing is reported
            // back through this call.
            handler.post { reportState() }
        }
    }

    @JavascriptInterface
    fun startActivity(action: String) {
        // This is an implicit intent with only an action. NEW_TASK lets it start from the context
        // field, which need not be an activity. If no activity matches, ActivityNotFoundException
        // reaches the caller.
        Intent(action).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(this);
        }
    }

    @JavascriptInterface
    fun startActivity(pkg: String, cls: String) {
        // The explicit component names a package and class directly, so there is no resolution
        // step; a missing or unexported activity throws from startActivity.
        val intent = Intent()
        intent.component = ComponentName(pkg, cls)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Creates or refreshes the home-screen preview channel identified by key, then refills it with
     * one preview program per asset in assetsString. An existing channel with the same internal
     * provider id is updated in place after its old programs are deleted; otherwise a new channel
     * is published. The image type and render type become the channel's internal provider flags 1
     * and 2, and templateOption is stored as flag 3.
     */
    @JavascriptInterface
    @Throws(Exception::class)
    fun addPreviewChannel(
        key: String,
        title: String,
        imageType: String,
        renderType: String,
        templateOption: Long,
        assetsString: String
    ) {
        // Assets are parsed before any provider access, so malformed JSON throws out of the method
        // without touching existing channels.
        val jsonAssets = JsonReader(assetsString.reader()).use { reader ->
            ArrayList<Asset>().also { assets ->
                reader.beginArray()
                while (reader.hasNext()) {
                    assets.add(PortalJson.readAsset(reader))
                }
                reader.endArray()
            }
        }

        val context = context

        // Preview channel updates are serialized with the cleanup of preview programs
        synchronized(PreviewProgramCleaner.instance) {
            // An IllegalStateException while listing channels triggers a preview-program cleanup
            // whose own failures are ignored. The list is then treated as empty, so a new channel
            // is published instead of an old one being updated. Any other exception also yields an
            // empty list.
            val knownChannels: List<PreviewChannel> = try {
                PreviewChannelHelper(context).allChannels
            } catch (e: IllegalStateException) {
                runCatching { PreviewProgramCleaner.instance.clearPreviewPrograms(context) }
                emptyList()
            } catch (e: Exception) {
                emptyList()
            }
            // Channels are matched on internal provider id equal to key, and only the first match
            // is reused.
            val knownChannel = knownChannels
                .firstOrNull { it.internalProviderId == key }
            val previewChannelBuilder = knownChannel?.let {
                PreviewChannel.Builder(it)
            } ?: PreviewChannel.Builder()

            // Each recognised image type code maps to a fixed value from 1 to 9; anything else is
            // stored as -1.
            val typeFlag: Long = when (imageType) {
                "la" -> 1L
                "po" -> 2L
                "cl" -> 3L
                "bg" -> 4L
                "sq" -> 5L
                "ba" -> 6L
                "lv" -> 7L
                "ic" -> 8L
                "ti" -> 9L
                else -> -1L
            }

            // Unknown render types fall back to 1, the same value as Regular.
            val templateOptionFlag: Long = when (renderType) {
                "Regular" -> 1L
                "Highlight" -> 2L
                "Spotlight" -> 3L
                "Banner" -> 4L
                "Text" -> 5L
                "Ranking" -> 6L
                else -> 1L
            }

            // This android.resource URI points at the bundled logo drawable by package name and
            // resource id.
            val channelLogoUri: Uri = Uri.parse("android.resource://${context.packageName}/${R.drawable.channel_preview_logo}")
            val deepLinkDomain = context.getString(R.string.deep_link)
            // The channel link uses https with the configured deep-link domain as host and has no
            // path.
            val channelDeepLink: Uri = Uri.Builder()
                .scheme("https")
                .authority(deepLinkDomain)
                .build()

            val updatedChannel = previewChannelBuilder
                .setLogo(channelLogoUri)
                .setAppLinkIntentUri(channelDeepLink)
                .setInternalProviderId(key)
                .setDisplayName(title)
                .setDescription(title)
                .setInternalProviderFlag1(typeFlag)
                .setInternalProviderFlag2(templateOptionFlag)
                .setInternalProviderFlag3(templateOption)
                .build()

            // For a known channel, every preview program whose channel parameter equals its id is
            // deleted before the update, so the new asset list fully replaces the old programs
            // while the channel id stays the same.
            val channelId = if (knownChannel != null) {
                val oldChannelId = knownChannel.id
                val programUri = TvContractCompat.PreviewPrograms.CONTENT_URI.buildUpon()
                    .appendQueryParameter("channel", oldChannelId.toString())
                    .build()
                context.contentResolver.delete(programUri, null, null)
                PreviewChannelHelper(context)
                    .updatePreviewChannel(knownChannel.id, updatedChannel)
                knownChannel.id
            } else {
                try {
                    // publishChannel returns the new channel id. Any Throwable here returns from
                    // the method with nothing written, and the monitor is released on that return.
                    PreviewChannelHelper(context)
                        .publishChannel(updatedChannel)
                } catch (exc: Throwable) {
                    return
                }
            }

            // The logo is stored for the channel id in both the update and the publish branch.
            ChannelPreviewWriter.storeChannelLogo(context, channelId, channelLogoUri)

            // This uses the list read before publishing, so a freshly published channel is not
            // counted. When none of the channels that already existed was browsable, the system is
            // asked to make this one browsable, which needs API 26.
            val noChannelsBrowsable = knownChannels.none { it.isBrowsable }

            if (noChannelsBrowsable) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    TvContract.requestChannelBrowsable(context, channelId)
                }
            }

            // Poster aspect ratio: 0 = 16:9, 3 = 1:1, 5 = movie poster
            val posterArtRatio: Int = when (imageType) {
                "la" -> 0
                "cl" -> 3
                "po" -> 5
                else -> 5
            }
            // Programs are inserted one at a time. An asset whose insert throws
            // IllegalArgumentException or SecurityException is skipped, and the remaining assets
            // are still inserted.
            jsonAssets.forEach { asset ->
                val assetDeepLink = PortalJson.deepLink(asset.id, deepLinkDomain, false)

                val program = PreviewProgram.Builder()
                    .setContentId(asset.id)
                    .setTitle(asset.title)
                    .setPosterArtUri(Uri.parse(asset.image))
                    .setPosterArtAspectRatio(posterArtRatio)
                    .setType(0)
                    .setChannelId(channelId)
                    .setIntentUri(assetDeepLink)
                    .build()
                try {
                    // The parsed row id is not used; parseId only reads the id off the URI that
                    // insert returned.
                    ContentUris.parseId(
                        context.contentResolver.insert(
                            TvContractCompat.PreviewPrograms.CONTENT_URI, program.toContentValues())!!
                    )
                } catch(iae: IllegalArgumentException) {
                    // skip this program
                } catch(sex: SecurityException) {
                    // skip this program
                }
            }
        }
    }

    @JavascriptInterface
    fun removePreviewChannels() {
        // This uses the same cleaner singleton that addPreviewChannel locks on, and it clears the
        // preview programs.
        PreviewProgramCleaner.instance.clearPreviewPrograms(context)
    }

    /**
     * Scans every Watch Next row this app can see and deletes each one whose internal provider id
     * equals assetId, so duplicates are all removed. When nothing matches, nothing is deleted.
     */
    @JavascriptInterface
    fun removeProgramFromContinueWatching(assetId: String) {
        val context = context
        val projection = arrayOf<String>(
            TvContractCompat.WatchNextPrograms.COLUMN_TITLE,
            TvContractCompat.WatchNextPrograms.COLUMN_SHORT_DESCRIPTION,
            TvContractCompat.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID,
            TvContractCompat.WatchNextPrograms._ID
        )

        // A null cursor skips the scan, and the method then does nothing.
        context.contentResolver.query(
            TvContractCompat.WatchNextPrograms.CONTENT_URI,
            projection,
            null,
            null,
            null,
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val internalProviderId = cursor.getString(
                    cursor.getColumnIndexOrThrow(TvContractCompat.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID)
                )
                if (internalProviderId == assetId) {
                    val rowId =
                        cursor.getLong(cursor.getColumnIndexOrThrow(TvContractCompat.WatchNextPrograms._ID))
                    // Each matching row is deleted through its own URI, built from the _ID column.
                    val contentUri = ContentUris.withAppendedId(
                        TvContractCompat.WatchNextPrograms.CONTENT_URI,
                        rowId
                    )
                    context.contentResolver.delete(contentUri, null, null)
                }
            }
        }
    }

    @JavascriptInterface
    fun addProgramToContinueWatching(watchNextString: String) {
        val context = context
        try {
            // Parsing and writing share one try block. A malformed string or a failed write is
            // printed and swallowed, so the page sees no error either way.
            val watchNextAsset = JsonReader(watchNextString.reader()).use { PortalJson.readWatchNextAsset(it) }
            WatchNextWriter.addToWatchNext(context, watchNextAsset)
            return
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true when any output device attached at the time of the call lists AC-3 among its
     * encodings. A null service or device list gives false.
     */
    @JavascriptInterface
    fun isDolbyDigitalSupported() : Boolean {
        val context = context

        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?)?.let { mAudioManager ->
            mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)?.let { audioDeviceInfoList ->
                for (deviceInfo in audioDeviceInfoList) {
                    if (deviceInfo.encodings.contains(AudioFormat.ENCODING_AC3)) {
                        return true
                    }
                }
                return false
            }
        }
        return false
    }
    /**
     * This is the same output-device scan as isDolbyDigitalSupported, but it looks for E-AC-3.
     */
    @JavascriptInterface
    fun isDolbyDigitalPlusSupported() : Boolean {
        val context = context

        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?)?.let { mAudioManager ->
            mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)?.let { audioDeviceInfoList ->
                for (deviceInfo in audioDeviceInfoList) {
                    if (deviceInfo.encodings.contains(AudioFormat.ENCODING_E_AC3)) {
                        return true
                    }
                }
                return false
            }
        }
        return false
    }
    @JavascriptInterface
    fun isDolbyAtmosSupported() : Boolean {
        // The decision is left entirely to the host activity.
        return (parent as FullscreenActivity).isDolbyAtmosSupported()
    }


    @JavascriptInterface
    fun hasCASInfo() : Boolean {
        // This always reports false, while getCASInfo still runs its queries and delivers a
        // result.
        return false
    }

    /**
     * Returns at once. The launched coroutine runs each ToiService query in turn, suspending until
     * each answer arrives, then passes the JSON to the activity's onCASInfo. Any query that failed
     * appears as null in the output.
     */
    @JavascriptInterface
    fun getCASInfo() : Unit {
        scope.launch {
            // The soid list is fetched first because its comma-separated answer drives the
            // per-soid queries. For example, "a,b" produces two array entries, each with its own
            // label and class-subscription queries. A null answer gives an empty array.
            val soids = getSoids()
            val info = StringWriter().use { out ->
                val writer = JsonWriter(out)
                writer.beginObject()
                // Each query runs while the writer is mid-object, so fields are written strictly
                // in call order.
                writer.name("chipId").value(getChipID())
                writer.name("uniqueAddress").value(getUniqueAddress())
                writer.name("versionInfo").value(getVersionInfo())
                writer.name("terminalActivationState").value(getTerminalActivationState())
                writer.name("terminalNetworkState").value(getTerminalNetworkState())
                writer.name("soids").beginArray()
                soids?.split(",")?.forEach { soid ->
                    writer.beginObject()
                    writer.name("soid").value(soid)
                    writer.name("label").value(getSoidLabel(soid))
                    writer.name("classSubscription").value(getClassSubscription(soid))
                    writer.endObject()
                }
                writer.endArray()
                writer.endObject()
                out.toString()
            }
            (parent as FullscreenActivity).onCASInfo(info)
        }
    }

    @JavascriptInterface
    fun getBootLoader() : String {
        return Build.BOOTLOADER
    }

    @JavascriptInterface
    fun supportsDVB(): Boolean = false

    @JavascriptInterface
    fun supportsDVBScan(): Boolean = false

    /**
     * Picture-in-picture support depends only on whether the device model appears in
     * DeviceList.devices.
     */
    @JavascriptInterface
    fun supportsPiP(): Boolean = DeviceList.devices.contains(Build.MODEL)

    /**
     * Reads channels from another app's content provider and returns them as a JSON array of
     * objects. When a query or read throws, the channels collected so far are still returned.
     */
    @JavascriptInterface
    fun getChannels(): String {
        val activity = parent as FullscreenActivity

        val channels = ArrayList<Channel>()
        try {
            // A null cursor leaves the list empty, and the result is "[]".
            val cursor = activity.contentResolver.query(
                Uri.parse("content://tv.norvator.launcher.channels"), null, null, null, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    channels.add(Channel.fromCursor(cursor))
                }
                cursor.close()
            }
        } catch (e: Exception) {
            // keep the channels read so far
        }

        val stringWriter = StringWriter()
        stringWriter.use {
            val jsonWriter = JsonWriter(stringWriter)
            jsonWriter.beginArray()
            channels.forEachIndexed { index, channel ->
                jsonWriter.beginObject()
                jsonWriter.name("channelId").value(channel.id)
                jsonWriter.name("title").value(channel.displayName)
                // Channels without a display number are numbered by their position
                jsonWriter.name("lcn").value((channel.displayNumber ?: (index + 1).toString()).toInt())
                jsonWriter.name("inputId").value(channel.inputId)
                jsonWriter.name("url").value(
                    "dvb://${channel.originalNetworkId}.${channel.transportStreamId}.${channel.serviceId}"
                )
                jsonWriter.endObject()
            }
            jsonWriter.endArray()
        }

        return stringWriter.toString()
    }

    /**
     * Returns a JSON array of programs for one channel within the time window from start to end,
     * given in epoch milliseconds as buildProgramsUriForChannel expects. Only title, description,
     * start and end reach the output.
     */
    @JavascriptInterface
    fun getPrograms(channelId: Long, start: Long, end: Long): String {
        val activity = parent as FullscreenActivity

        val infos = ArrayList<Program>()

        // The projection names TvContract program columns as literal strings, and each row is read
        // back through Program.fromCursor.
        val cursor = activity.contentResolver.query(
            TvContract.buildProgramsUriForChannel(channelId, start, end),
            arrayOf(
                "title",
                "start_time_utc_millis",
                "end_time_utc_millis",
                "channel_id",
                "short_description",
                "long_description",
                "episode_title",
                "season_title",
                "episode_display_number",
                "season_display_number",
                "internal_provider_data",
                "event_id",
                "global_content_id"
            ),
            null,
            null,
            null
        )
        // A null cursor produces an empty JSON array.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                infos.add(Program.fromCursor(cursor))
            }
        }

        val stringWriter = StringWriter()
        stringWriter.use {
            val jsonWriter = JsonWriter(stringWriter)
            jsonWriter.beginArray()
            // The index is ignored here; each program becomes one object in query order.
            infos.forEachIndexed { _, record ->
                jsonWriter.beginObject()
                jsonWriter.name("title").value(record.title)
                jsonWriter.name("description").value(record.description)
                jsonWriter.name("start").value(record.startTimeUtcMillis)
                jsonWriter.name("end").value(record.endTimeUtcMillis)
                jsonWriter.endObject()
            }
            jsonWriter.endArray()
        }

        return stringWriter.toString()
    }
}
