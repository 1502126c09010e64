// Stand-in for the TV box's channel database, part of the host (stubs/host): the platform's TV
// provider (TvContract, authority "android.media.tv": channels, programmes, home-screen preview
// programmes, "Continue watching" entries and channel logos) and the box launcher's channel list
// (content://tv.norvator.launcher.channels: the tuner's channels in their order). The tuner's four
// channels and a schedule around the time it starts are its data; it answers each query from its
// tables by the URI, columns and selection asked, and keeps what the app writes.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TvProvider extends ContentProvider {
    public static final String LAUNCHER_CHANNELS = "tv.norvator.launcher.channels";
    /** The package of the box's tuner input, which owns the tuned channels and their schedule. */
    static final String TUNER_PACKAGE = "standin.tuner";
    private static final String[] CHANNELS = {"1|Norvator 1|1|1001", "2|Norvator 2|1|1002", "3|Cinema|2|2001", "4|Kids|2|2002"};
    private static final String[] TITLES = {"Morning News", "The Harbour", "Weather", "Quiz Night", "Late Movie", "Cartoons"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // With no file name the helper keeps the database in memory, so the channels, schedule and
        // all the app writes last only as long as this provider object, unlike the platform's
        // provider, which keeps them on disk.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY, package_name TEXT, input_id TEXT, type TEXT,"
                        + " original_network_id INTEGER, transport_stream_id INTEGER, service_id INTEGER, display_number TEXT,"
                        + " display_name TEXT, description TEXT, browsable INTEGER DEFAULT 0, app_link_intent_uri TEXT,"
                        + " internal_provider_id TEXT, internal_provider_flag1 INTEGER, internal_provider_flag2 INTEGER,"
                        + " internal_provider_flag3 INTEGER)");
                db.execSQL("CREATE TABLE programs (_id INTEGER PRIMARY KEY, package_name TEXT, channel_id INTEGER, title TEXT,"
                        + " start_time_utc_millis INTEGER, end_time_utc_millis INTEGER, short_description TEXT, long_description TEXT,"
                        + " episode_title TEXT, season_title TEXT, episode_display_number TEXT, season_display_number TEXT,"
                        + " internal_provider_data BLOB, event_id INTEGER, global_content_id TEXT)");
                db.execSQL("CREATE TABLE preview_programs (_id INTEGER PRIMARY KEY, package_name TEXT, channel_id INTEGER,"
                        + " content_id TEXT, title TEXT, poster_art_uri TEXT, poster_art_aspect_ratio INTEGER, type INTEGER, intent_uri TEXT)");
                db.execSQL("CREATE TABLE watch_next_programs (_id INTEGER PRIMARY KEY, package_name TEXT, watch_next_type INTEGER,"
                        + " title TEXT, short_description TEXT, poster_art_uri TEXT, intent_uri TEXT, last_playback_position_millis INTEGER,"
                        + " duration_millis INTEGER, last_engagement_time_utc_millis INTEGER, internal_provider_id TEXT, type INTEGER,"
                        + " logo_uri TEXT)");
                long hour = 3600_000L, start = System.currentTimeMillis() / hour * hour - 2 * hour;
                for (String line : CHANNELS) {
                    String[] fields = line.split("\\|");
                    ContentValues channel = new ContentValues();
                    channel.put("package_name", TUNER_PACKAGE);
                    channel.put("input_id", TvInput.INPUT_ID);
                    channel.put("type", TvContract.Channels.TYPE_DVB_C);
                    channel.put("display_number", fields[0]);
                    channel.put("display_name", fields[1]);
                    channel.put("original_network_id", 8400);
                    channel.put("transport_stream_id", Integer.parseInt(fields[2]));
                    channel.put("service_id", Integer.parseInt(fields[3]));
                    channel.put("browsable", 1);
                    long id = db.insert("channels", null, channel);
                    // a programme an hour (the films two), from two hours ago for a day
                    for (int i = 0, slot = 0; slot < 24; i++) {
                        int length = fields[1].equals("Cinema") ? 2 : 1;
                        ContentValues program = new ContentValues();
                        program.put("package_name", TUNER_PACKAGE);
                        program.put("channel_id", id);
                        program.put("title", TITLES[(int) ((id + i) % TITLES.length)]);
                        program.put("short_description", TITLES[(int) ((id + i) % TITLES.length)] + " on " + fields[1]);
                        program.put("start_time_utc_millis", start + slot * hour);
                        program.put("end_time_utc_millis", start + (slot + length) * hour);
                        program.put("event_id", i + 1);
                        db.insert("programs", null, program);
                        slot += length;
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The table and the rows of it that the URI names, as a selection with its arguments. */
    private String[] target(Uri uri, List<String> args) {
        List<String> path = uri.getPathSegments();
        if (LAUNCHER_CHANNELS.equals(uri.getAuthority())) {
            args.add(TUNER_PACKAGE);
            return new String[]{"channels", "package_name = ?"};
        }
        String table = path.isEmpty() ? "" : path.get(0);
        String where = null;
        if (path.size() > 1) {
            args.add(path.get(1));
            where = "_id = ?";
        } else if (table.equals("channel")) {
            // an app sees its own channels
            args.add(getContext().getPackageName());
            where = "package_name = ?";
        } else if (uri.getQueryParameter("channel") != null) {
            args.add(uri.getQueryParameter("channel"));
            where = "channel_id = ?";
            if (uri.getQueryParameter("start_time") != null) {
                args.add(uri.getQueryParameter("end_time"));
                args.add(uri.getQueryParameter("start_time"));
                where += " AND start_time_utc_millis <= ? AND end_time_utc_millis >= ?";
            }
        }
        switch (table) {
            case "channel":
                return new String[]{"channels", where};
            case "program":
                return new String[]{"programs", where};
            case "preview_program":
                return new String[]{"preview_programs", where};
            case "watch_next_program":
                return new String[]{"watch_next_programs", where};
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String and(String where, String selection) {
        if (where == null) return selection;
        return selection == null ? where : "(" + where + ") AND (" + selection + ")";
    }

    private static String[] args(List<String> args, String[] selectionArgs) {
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String[] target = target(uri, args);
        return db.query(target[0], projection, and(target[1], selection), args(args, selectionArgs), null, null,
                sortOrder != null ? sortOrder : target[0].equals("channels") ? "CAST(display_number AS INTEGER), _id" : "_id");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = target(uri, new ArrayList<>())[0];
        ContentValues row = new ContentValues(values);
        row.put("package_name", getContext().getPackageName());
        long id = db.insert(table, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String[] target = target(uri, args);
        return db.update(target[0], values, and(target[1], selection), args(args, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String[] target = target(uri, args);
        int deleted = db.delete(target[0], and(target[1], selection), args(args, selectionArgs));
        // a channel's programmes go with it
        db.delete("preview_programs", "channel_id NOT IN (SELECT _id FROM channels)", null);
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the platform's provider gives each TV URI its MIME type.
        return null;
    }

    /** A channel's logo (channel/<id>/logo), kept as a file. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        if (path.size() != 3 || !"logo".equals(path.get(2))) throw new FileNotFoundException(uri.toString());
        File logo = new File(getContext().getCacheDir(), "channel-logo-" + Long.parseLong(path.get(1)) + ".png");
        return ParcelFileDescriptor.open(logo, ParcelFileDescriptor.parseMode(mode));
    }
}
