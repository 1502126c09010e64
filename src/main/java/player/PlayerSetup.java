/*
 * Builds the player's supporting services: a SmartLib streaming session attached to an ExoPlayer,
 * and a DRM session manager that fetches licenses over HTTP. The constructor works out the user
 * agent once from the activity's app name. createDrmSessionManager reuses that user agent for its
 * license requests. createSmartLibManager is static and uses no instance state.
 */
package player;

import android.app.Activity;
import android.os.Handler;

import androidx.media3.common.C;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;

import app.player.CallbackRegistry;
import app.player.SmartLibManager;
import app.player.SmartLibMetadata;
import app.player.SmartLibParam;

import app.player.DrmInfo;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import nl.wellaria.tnd.R;

import tv.zenmetor.smartlib.SmartLib;
import tv.zenmetor.smartlib.session.streaming.AbstractSession;
import tv.zenmetor.smartlib.session.streaming.StreamingSession;
import tv.norvator.htmlapp.FullscreenActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerSetup {
    public final String userAgent;
    public final Activity context;
    public final Handler handler;
    public final BandwidthListener bandwidthListener;

    public PlayerSetup(FullscreenActivity activity, Handler handler, BandwidthListener bandwidthListener) {
        // Util.getUserAgent combines the given app name with app version and Android release
        // details.
        this.userAgent = Util.getUserAgent(activity, activity.getString(R.string.app_name));
        this.context = activity;
        this.handler = handler;
        this.bandwidthListener = bandwidthListener;
    }

    /**
     * Returns null when metadata is null; otherwise creates a session, copies each param into it
     * as a custom parameter in list order, may enable ads, and attaches the player.
     */
    public static SmartLibManager createSmartLibManager(ExoPlayer player, SmartLibMetadata metadata) {
        SmartLibManager smartLibManager = null;
        if (metadata != null) {
            CallbackRegistry callbacks = SmartLibManager.callbacks;
            List params = metadata.params;
            params.size();
            StreamingSession session = SmartLib.getInstance().createStreamingSession();
            Iterator it = params.iterator();
            while (it.hasNext()) {
                SmartLibParam next = (SmartLibParam) it.next();
                session.setCustomParameter(next.key, next.value);
            }
            // Advertising stays on unless SSAI is explicitly disabled.
            if (!Intrinsics.areEqual(metadata.ssaiEnabled, Boolean.FALSE)) {
                session.activateAdvertising();
                // These listeners are static members of SmartLibManager, so every session reports
                // to the same instances.
                session.setAdEventsListener(SmartLibManager.adEventListener);
                session.setAdDataListener(SmartLibManager.adDataListener);
            }
            smartLibManager = new SmartLibManager(session);
            AbstractSession abstractSession = smartLibManager.streamingSession;
            // If the new manager exposes no session, the method throws rather than return a
            // manager with no player attached.
            if (abstractSession == null) {
                throw new IllegalStateException("attachPlayer with null session");
            }
            abstractSession.attachPlayer(player);
        }
        return smartLibManager;
    }

    /**
     * FrameworkMediaDrm.newInstance throws UnsupportedDrmException when the device does not
     * support the scheme named by uuid.
     */
    public final DefaultDrmSessionManager createDrmSessionManager(DrmInfo drmInfo, ExoMediaDrm.OnKeyStatusChangeListener keyStatusListener, TransferListener listener, UUID uuid) throws UnsupportedDrmException {
        String licenseUrl = drmInfo.laUrl;
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // Replaces the process-wide default cookie handler on each call, so cookies from license
        // responses are stored and sent on later connections that use the default handler.
        CookieHandler.setDefault(cookieManager);
        // Every license request carries this user agent and reports transfers to the given
        // listener.
        DefaultHttpDataSource.Factory mediaDataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(this.userAgent).setTransferListener(listener);
        HttpMediaDrmCallback drmExoCallback = new HttpMediaDrmCallback(licenseUrl, mediaDataSourceFactory);
        FrameworkMediaDrm mediaDrm = FrameworkMediaDrm.newInstance(uuid);
        mediaDrm.setOnKeyStatusChangeListener(keyStatusListener);
        // AppManagedProvider hands the manager this exact mediaDrm instance, so the key-status
        // listener set above receives its events.
        DefaultDrmSessionManager.Builder builder = new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(uuid, new ExoMediaDrm.AppManagedProvider(mediaDrm));
        String system = drmInfo.system;
        // Stays null, meaning no extra key request parameters, unless the system is PlayReady and
        // customData is present.
        HashMap<String, String> hashMap = null;
        // PlayReady custom data is passed along with the license request.
        if ("PlayReady".equals(system) && drmInfo.customData != null) {
            hashMap = new HashMap<>();
            hashMap.put("PRCustomData", drmInfo.customData);
        }
        // Clear video and audio tracks are also played through DRM sessions, not only encrypted
        // ones.
        return builder.setKeyRequestParameters(hashMap).setUseDrmSessionsForClearContent(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO).build(drmExoCallback);
    }
}
