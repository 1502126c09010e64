// Stand-in for the Google Cast framework (not served here). It reads the options provider named
// in the manifest's meta-data, as the real framework does, and keeps its options. It finds one Cast
// device, the stand-in device of this machine ("Living Room TV"), whose sessions its session
// manager starts and ends; it tells its listeners each change of its state.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext instance;
    private final Context context;
    private final CastOptions castOptions;
    private final SessionManager sessionManager;
    private final List<CastStateListener> listeners = new ArrayList<>();
    /**
     * Always this one fixed device; the real framework discovers Cast devices on the network
     * through the media router.
     */
    private final CastDevice device = new CastDevice("standin-1", "Living Room TV");
    private int castState;

    private CastContext(Context context, CastOptions castOptions) {
        this.context = context;
        this.castOptions = castOptions;
        sessionManager = new SessionManager(context, this);
        castState = getCastState();
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        // one for each start of the app
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CastContext(context.getApplicationContext(), loadOptions(context.getApplicationContext()));
        }
        return instance;
    }

    private static CastOptions loadOptions(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String name = info.metaData == null ? null : info.metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            if (name == null) {
                throw new IllegalStateException("The manifest names no " + OPTIONS_PROVIDER_CLASS_NAME_KEY);
            }
            OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
            return provider.getCastOptions(context);
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the Cast options", e);
        }
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    /** The Cast devices in reach: the one of this machine. */
    public List<CastDevice> getRoutes() {
        return Collections.singletonList(device);
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        CastSession session = sessionManager.getCurrentCastSession();
        if (session != null) return session.isConnected() ? CastState.CONNECTED : CastState.CONNECTING;
        return getRoutes().isEmpty() ? CastState.NO_DEVICES_AVAILABLE : CastState.NOT_CONNECTED;
    }

    public void addCastStateListener(CastStateListener listener) {
        listeners.add(listener);
    }

    void stateChanged() {
        int state = getCastState();
        if (state == castState) return;
        castState = state;
        for (CastStateListener listener : new ArrayList<>(listeners)) listener.onCastStateChanged(state);
    }
}
