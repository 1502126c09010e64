// Stand-in for androidx.tvprovider (not served by the registries): reads and writes the app's
// home-screen channels in the TV provider.
package androidx.tvprovider.media.tv;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class PreviewChannelHelper {
    private final Context context;

    public PreviewChannelHelper(Context context) {
        this.context = context;
    }

    public List<PreviewChannel> getAllChannels() {
        List<PreviewChannel> channels = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(TvContract.Channels.CONTENT_URI, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                channels.add(new PreviewChannel(Rows.read(cursor), null));
            }
        }
        return channels;
    }

    /**
     * Only inserts the row; androidx also writes the channel's logo, which this stub keeps in
     * PreviewChannel but never stores.
     */
    public long publishChannel(PreviewChannel channel) {
        Uri uri = context.getContentResolver().insert(TvContract.Channels.CONTENT_URI, channel.toContentValues());
        if (uri == null) throw new IllegalStateException("the TV provider refused the channel");
        return ContentUris.parseId(uri);
    }

    public void updatePreviewChannel(long channelId, PreviewChannel channel) {
        context.getContentResolver().update(TvContract.buildChannelUri(channelId), channel.toContentValues(), null, null);
    }
}
