package app.player;

import java.util.List;

import util.ResourceCloser;

public abstract class DeviceList {
    /**
     * Fixed list of device names, built once at class load.
     */
    public static final List devices = ResourceCloser.listOf(new String[]{
            "Chromecast",
            "Google TV Streamer",
            "LEAP-S1"
    });
}
