/*
 * Comparator for media Format objects that sorts them by ascending bitrate by returning the first
 * bitrate minus the second; for example 800000 against 1200000 gives -400000.
 */
package app.player;

import androidx.media3.common.Format;

import java.util.Comparator;

public final class BitrateComparator
        implements Comparator {
    public final int compare(Object obj, Object obj2) {
        Format format = (Format) obj;
        Format format2 = (Format) obj2;
        return format.bitrate - format2.bitrate;
    }
}
