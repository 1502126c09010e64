/*
 * Reads the id from a file in the app's private files directory and writes a fresh random id there
 * the first time. The two synchronized methods lock on the class, so a read-or-create cannot
 * interleave with a save.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * The app's own device id for the portal (JsBridge.getCustomAndroidId), kept in a file of the
 * app's storage: made once, and made again only when asked (updateCustomAndroidId replaces the old
 * "androidstb" ids).
 */
public final class AndroidIdProvider {
    private static final String FILE = "custom_android_id";

    private AndroidIdProvider() {
    }

    public static synchronized String getCustomAndroidId(Context context) throws IOException {
        File file = new File(context.getFilesDir(), FILE);
        if (file.isFile()) {
            // trim drops surrounding whitespace such as a trailing newline. An existing empty file
            // yields an empty id, not a new one.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        }
        String id = generateCustomAndroidId(context);
        saveCustomAndroidId(context, id);
        return id;
    }

    public static synchronized void saveCustomAndroidId(Context context, String id) throws IOException {
        // Files.write creates or truncates the file, so a save fully replaces the old id.
        Files.write(new File(context.getFilesDir(), FILE).toPath(), id.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only builds an id, "androidtv-" followed by a 36-character random UUID. It writes nothing
     * and ignores context, so a caller that wants the id kept must call saveCustomAndroidId.
     */
    public static String generateCustomAndroidId(Context context) {
        return "androidtv-" + UUID.randomUUID();
    }
}
