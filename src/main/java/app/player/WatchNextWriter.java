/*
 * Builds a WatchNextProgram from a parsed WatchNextAsset, then replaces any watch-next row for the
 * same asset in the TV provider. It queries every row, deletes those whose internal_provider_id
 * equals the asset id, and inserts the new row. Some columns go through the builder's setters and
 * others as raw keys in builder.values, and toContentValues gathers both. The intent link comes
 * from PortalJson.deepLink.
 */
package app.player;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.WatchNextProgram;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import nl.wellaria.tnd.R;

/**
 * Adds an asset to the Android TV home screen's "Continue watching" row
 * (JsBridge.addProgramToContinueWatching).
 */
public final class WatchNextWriter {
    /**
     * Queries, deletes and inserts synchronously on the calling thread.
     */
    public static void addToWatchNext(Context context, WatchNextAsset watchNextProgram) throws IOException {
        Intrinsics.checkNotNullParameter(context, "context");
        WatchNextProgram.Builder builder = new WatchNextProgram.Builder();
        // Raw column names go straight into the builder's values. position and duration land in
        // the millisecond columns as the page sent them.
        builder.values.put("watch_next_type", watchNextProgram.watchNextType);
        builder.values.put("title", watchNextProgram.title);
        String posterArtUrl = watchNextProgram.posterArtUrl;
        Uri uri = Uri.parse(posterArtUrl);
        Intrinsics.checkNotNullExpressionValue(uri, "parse(this)");
        builder.setPosterArtUri(uri);
        String deepLinkDomain = context.getString(R.string.deep_link);
        Intrinsics.checkNotNullExpressionValue(deepLinkDomain, "context.getString(R.string.deep_link)");
        String assetId = watchNextProgram.assetId;
        // play is false, so the row opens the asset's details page rather than starting playback.
        // appendPath encodes the id as a single path segment.
        Uri deepLinkUri = PortalJson.deepLink(assetId, deepLinkDomain, false);
        builder.setIntentUri(deepLinkUri);
        builder.values.put("last_playback_position_millis", watchNextProgram.position);
        builder.values.put("duration_millis", watchNextProgram.duration);
        // Engagement time is the moment of this call, not of playback.
        long currentTimeMillis = System.currentTimeMillis();
        builder.values.put("last_engagement_time_utc_millis", currentTimeMillis);
        // The asset id becomes internal_provider_id, the column the deletion loop below matches
        // on.
        builder.values.put("internal_provider_id", assetId);
        builder.values.put("type", watchNextProgram.assetType);
        String contentOwnerUrl = watchNextProgram.contentOwnerUrl;
        Uri logoUri = Uri.parse(contentOwnerUrl);
        Intrinsics.checkNotNullExpressionValue(logoUri, "parse(this)");
        // Parsing and then calling toString gives back the string as given, which is what logo_uri
        // stores.
        builder.values.put("logo_uri", logoUri.toString());
        WatchNextProgram program = builder.build();
        // Collects both the setter values and the raw keys into the values inserted below.
        ContentValues values = program.toContentValues();
        // Overwrites the assetType value put into the builder, so the inserted row always carries
        // 0 in "type".
        values.put("type", 0);
        String[] projection = {"title", "short_description", "internal_provider_id", "_id"};
        ContentResolver contentResolver = context.getContentResolver();
        Uri contentUri = TvContractCompat.WatchNextPrograms.CONTENT_URI;
        // Reads every watch-next row. When the cursor is null, nothing is deleted but the insert
        // still runs.
        Cursor query = contentResolver.query(contentUri, projection, null, null, null);
        if (query != null) {
            // Remove earlier entries for the same asset before inserting the new one
            while (query.moveToNext()) {
                // Match is by internal_provider_id, which holds the asset id, so at most one row
                // per asset remains after the insert.
                if (Intrinsics.areEqual(query.getString(query.getColumnIndexOrThrow("internal_provider_id")), assetId)) {
                    // _id names a single row, so it is appended to the content URI to delete just
                    // that row.
                    long id = query.getLong(query.getColumnIndexOrThrow("_id"));
                    Uri withAppendedId = ContentUris.withAppendedId(TvContractCompat.WatchNextPrograms.CONTENT_URI, id);
                    context.getContentResolver().delete(withAppendedId, null, null);
                }
            }
            query.close();
        }
        // Runs after the deletions, so the loop can never remove the row inserted here.
        context.getContentResolver().insert(contentUri, values);
    }

}
