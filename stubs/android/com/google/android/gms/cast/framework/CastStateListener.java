// Stand-in for the Google Cast framework (not served here): told when CastContext's state changes.
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
