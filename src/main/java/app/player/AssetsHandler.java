/*
 * Holds the AssetReader that supplies a route's files.
 */
package app.player;

/**
 * Serves a route's paths from the APK's assets through reader.
 */
public final class AssetsHandler {
    public final AssetReader reader;

    public AssetsHandler(AssetReader reader) {
        this.reader = reader;
    }
}
