// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here):
// the members the app calls, keeping the values it is given in memory. No server is asked.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Defaults gather in one map that getString reads; the settings are kept and returned but change
 * nothing.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }

    public void setDefaults(Map<String, String> defaults) {
        values.putAll(defaults);
    }

    /** The value of [key], or "" when none is known, as the real service answers. */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
