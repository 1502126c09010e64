/*
 * Immutable value object with nine fields: an id, a Uri, a bitrate, horizontal and vertical tile
 * counts, a start time and a duration in milliseconds, and an image width and height. equals,
 * hashCode and toString all walk the fields in the constructor's order, so two descriptions are
 * interchangeable as map keys when every field matches.
 */
package app.player;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class ThumbnailDescription {
    public final int bitrate;
    public final int imageHeight;
    public final int imageWidth;
    public final String id;
    public final Uri uri;
    public final long durationMs;
    public final int tileCountHorizontal;
    public final int tileCountVertical;
    public final long startTimeMs;
    /**
     * Values are stored exactly as given; no range or null checks are made here.
     */
    public ThumbnailDescription(String id, Uri uri, int bitrate, int tileCountHorizontal, int tileCountVertical, long startTimeMs, long durationMs,
                                int imageWidth, int imageHeight) {
        this.id = id;
        this.uri = uri;
        this.bitrate = bitrate;
        this.tileCountHorizontal = tileCountHorizontal;
        this.tileCountVertical = tileCountVertical;
        this.startTimeMs = startTimeMs;
        this.durationMs = durationMs;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }
    /**
     * Returns false at the first differing field. id and uri go through Intrinsics.areEqual, which
     * counts two nulls as equal, and the numeric fields are compared with !=.
     */
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else {
            if (!(object instanceof ThumbnailDescription)) {
                return false;
            } else {
                ThumbnailDescription thumbnailDescription = (ThumbnailDescription) object;
                if (!Intrinsics.areEqual(this.id, thumbnailDescription.id)) {
                    return false;
                } else {
                    if (!Intrinsics.areEqual(this.uri, thumbnailDescription.uri)) {
                        return false;
                    } else {
                        if (this.bitrate != thumbnailDescription.bitrate) {
                            return false;
                        } else {
                            if (this.tileCountHorizontal != thumbnailDescription.tileCountHorizontal) {
                                return false;
                            } else {
                                if (this.tileCountVertical != thumbnailDescription.tileCountVertical) {
                                    return false;
                                } else {
                                    if (this.startTimeMs != thumbnailDescription.startTimeMs) {
                                        return false;
                                    } else {
                                        if (this.durationMs != thumbnailDescription.durationMs) {
                                            return false;
                                        } else {
                                            if (this.imageWidth != thumbnailDescription.imageWidth) {
                                                return false;
                                            } else {
                                                if (this.imageHeight != thumbnailDescription.imageHeight) {
                                                    return false;
                                                } else {
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Standard 31-multiplier chain in the same field order as equals, so equal objects always get
     * equal hashes. For example, bitrate ends up multiplied by 31 six times and imageHeight not at
     * all. Long.hashCode folds the two halves of each long, and int overflow simply wraps.
     */
    public final int hashCode() {
        int result = this.id.hashCode() * 31;
        result = (this.uri.hashCode() + result) * 31;
        result = (Integer.hashCode(this.bitrate) + result) * 31;
        result = (Integer.hashCode(this.tileCountHorizontal) + result) * 31;
        result = (Integer.hashCode(this.tileCountVertical) + result) * 31;
        result = (Long.hashCode(this.startTimeMs) + result) * 31;
        result = (Long.hashCode(this.durationMs) + result) * 31;
        result = (Integer.hashCode(this.imageWidth) + result) * 31;
        return Integer.hashCode(this.imageHeight) + result;
    }

    /**
     * Produces text of the form ThumbnailDescription(id=..., uri=..., ..., imageHeight=...) with
     * every field in order; a null id or uri prints as null.
     */
    public final String toString() {
        StringBuilder builder = new StringBuilder("ThumbnailDescription(id=");
        builder.append(this.id);
        builder.append(", uri=");
        builder.append(this.uri);
        builder.append(", bitrate=");
        builder.append(this.bitrate);
        builder.append(", tileCountHorizontal=");
        builder.append(this.tileCountHorizontal);
        builder.append(", tileCountVertical=");
        builder.append(this.tileCountVertical);
        builder.append(", startTimeMs=");
        builder.append(this.startTimeMs);
        builder.append(", durationMs=");
        builder.append(this.durationMs);
        builder.append(", imageWidth=");
        builder.append(this.imageWidth);
        builder.append(", imageHeight=");
        builder.append(this.imageHeight);
        builder.append(")");
        return builder.toString();
    }

}
