/*
 * Keeps a reference to the Context whose assets are read.
 */
package app.player;

import android.content.Context;

/**
 * Opens assets with context's AssetManager.
 */
public final class AssetReader {
    public final Context context;

    public AssetReader(Context context) {
        this.context = context;
    }
}
