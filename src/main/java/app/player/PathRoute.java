/*
 * An immutable value with public final fields, kept in AssetLoader's list. It only describes a
 * match; the matching itself is done elsewhere.
 */
package app.player;

/**
 * One asset route: http(s)://authority/pathPrefix... is answered by handler (plain http only when
 * httpAllowed).
 */
public final class PathRoute {
    public final boolean httpAllowed;
    public final String authority;
    public final String pathPrefix;
    public final AssetsHandler handler;

    public PathRoute(boolean httpAllowed, String authority, String pathPrefix, AssetsHandler handler) {
        this.httpAllowed = httpAllowed;
        this.authority = authority;
        this.pathPrefix = pathPrefix;
        this.handler = handler;
    }
}
