// Stand-in for androidx.tvprovider (not served by the registries): a TV input's channel row.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;

public final class Channel {
    final ContentValues values;

    Channel(ContentValues values) {
        this.values = values;
    }

    /**
     * Copies every column of the cursor's current row, while the library's fromCursor reads only
     * the channel columns it knows.
     */
    public static Channel fromCursor(Cursor cursor) {
        return new Channel(Rows.read(cursor));
    }

    public long getId() {
        return Rows.getLong(values, TvContract.Channels._ID, -1);
    }

    public String getDisplayName() {
        return values.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME);
    }

    public String getDisplayNumber() {
        return values.getAsString(TvContract.Channels.COLUMN_DISPLAY_NUMBER);
    }

    public String getInputId() {
        return values.getAsString(TvContract.Channels.COLUMN_INPUT_ID);
    }

    public int getOriginalNetworkId() {
        return (int) Rows.getLong(values, TvContract.Channels.COLUMN_ORIGINAL_NETWORK_ID, -1);
    }

    public int getTransportStreamId() {
        return (int) Rows.getLong(values, TvContract.Channels.COLUMN_TRANSPORT_STREAM_ID, -1);
    }

    public int getServiceId() {
        return (int) Rows.getLong(values, TvContract.Channels.COLUMN_SERVICE_ID, -1);
    }
}
