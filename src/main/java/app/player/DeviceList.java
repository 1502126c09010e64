/*
 * Exposes three device name strings as one static list that callers share.
 */
package app.player;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class DeviceList {
    public static final List devices = CollectionsKt.listOf(new String[]{
            "Chromecast",
            "Google TV Streamer",
            "LEAP-S1"
    });
}
