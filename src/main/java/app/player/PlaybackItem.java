/*
 * Bundles an id, a Uri and a dataHolder object; all three fields are set once in the constructor.
 */
package app.player;

import android.net.Uri;

public final class PlaybackItem {
    public final androidx.recyclerview.widget.n0 dataHolder;
    public final String id;
    public final Uri uri;

    public PlaybackItem(String id, androidx.recyclerview.widget.n0 dataHolder, Uri uri) {
        this.id = id;
        this.dataHolder = dataHolder;
        this.uri = uri;
    }
}
