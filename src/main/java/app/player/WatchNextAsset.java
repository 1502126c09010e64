/*
 * Immutable value object for a watch-next entry: a watch-next type, a title, a poster art URL, an
 * asset id, a position, a duration, an asset type and a content owner URL. equals, hashCode and
 * toString all cover these eight fields in the constructor's order, so two entries are equal and
 * hash alike exactly when every field matches.
 */
package app.player;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class WatchNextAsset {
    public final int duration;
    public final String assetId;
    public final String contentOwnerUrl;
    public final int position;
    public final String posterArtUrl;
    public final String title;
    public final int watchNextType;
    public final int assetType;
    /**
     * The constructor stores the arguments as given, without checks; the meanings of the int type
     * codes are set by callers.
     */
    public WatchNextAsset(int watchNextType, String title, String posterArtUrl, String assetId, int position, int duration, int assetType,
                          String contentOwnerUrl) {
        this.watchNextType = watchNextType;
        this.title = title;
        this.posterArtUrl = posterArtUrl;
        this.assetId = assetId;
        this.position = position;
        this.duration = duration;
        this.assetType = assetType;
        this.contentOwnerUrl = contentOwnerUrl;
    }
    /**
     * Returns false at the first differing field. The string fields are compared with
     * Intrinsics.areEqual, which treats two nulls as equal, and the int fields with !=.
     */
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else {
            if (!(object instanceof WatchNextAsset)) {
                return false;
            } else {
                WatchNextAsset watchNextAsset = (WatchNextAsset) object;
                if (this.watchNextType != watchNextAsset.watchNextType) {
                    return false;
                } else {
                    if (!Intrinsics.areEqual(this.title, watchNextAsset.title)) {
                        return false;
                    } else {
                        if (!Intrinsics.areEqual(this.posterArtUrl, watchNextAsset.posterArtUrl)) {
                            return false;
                        } else {
                            if (!Intrinsics.areEqual(this.assetId, watchNextAsset.assetId)) {
                                return false;
                            } else {
                                if (this.position != watchNextAsset.position) {
                                    return false;
                                } else {
                                    if (this.duration != watchNextAsset.duration) {
                                        return false;
                                    } else {
                                        if (this.assetType != watchNextAsset.assetType) {
                                            return false;
                                        } else {
                                            if (!Intrinsics.areEqual(this.contentOwnerUrl, watchNextAsset.contentOwnerUrl)) {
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

    /**
     * The 31-multiplier chain starts from watchNextType and adds title, posterArtUrl and assetId
     * through Objects.hashCode, which yields 0 for null. Position, duration and assetType are
     * added as raw ints, and contentOwnerUrl's hash is added last. For example, position ends up
     * multiplied by 31 three times, duration twice and assetType once.
     */
    public final int hashCode() {
        int initial = Integer.hashCode(this.watchNextType);
        int result = (this.assetType + (this.duration + (this.position + (((initial * 31 + Objects.hashCode(this.title)) * 31 + Objects.hashCode(this.posterArtUrl)) * 31 + Objects.hashCode(this.assetId)) * 31)
                * 31))
                * 31;
        return this.contentOwnerUrl.hashCode() + result;
    }

    /**
     * Produces text of the form WatchNextAsset(watchNextType=..., title=..., ...,
     * contentOwnerUrl=...) with every field in order; null strings print as null.
     */
    public final String toString() {
        StringBuilder builder = new StringBuilder("WatchNextAsset(watchNextType=");
        builder.append(this.watchNextType);
        builder.append(", title=");
        builder.append(this.title);
        builder.append(", posterArtUrl=");
        builder.append(this.posterArtUrl);
        builder.append(", assetId=");
        builder.append(this.assetId);
        builder.append(", position=");
        builder.append(this.position);
        builder.append(", duration=");
        builder.append(this.duration);
        builder.append(", assetType=");
        builder.append(this.assetType);
        builder.append(", contentOwnerUrl=");
        builder.append(this.contentOwnerUrl);
        builder.append(")");
        return builder.toString();
    }

}
