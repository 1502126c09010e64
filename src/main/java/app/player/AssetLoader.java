/*
 * Holds the list of PathRoute entries that map an authority and path prefix to the handler that
 * serves them.
 */
package app.player;

import java.util.List;

/**
 * The routes by which the portal's WebView is served the app's own assets (AssetWebViewClient).
 */
public final class AssetLoader {
    public final List<PathRoute> routes;

    public AssetLoader(List<PathRoute> routes) {
        this.routes = routes;
    }
}
