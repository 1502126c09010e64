/*
 * Value holder for a params list and a nullable ssaiEnabled flag, with equality, hashing and text
 * form based on both fields.
 */
package app.player;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SmartLibMetadata {
    public final List params;
    public final Boolean ssaiEnabled;

    public SmartLibMetadata(ArrayList params, Boolean ssaiEnabled) {
        this.params = params;
        this.ssaiEnabled = ssaiEnabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SmartLibMetadata)) {
            return false;
        }
        SmartLibMetadata smartLibMetadata = (SmartLibMetadata) obj;
        // areEqual treats two nulls as equal, so a null ssaiEnabled matches only another null.
        return Intrinsics.areEqual(this.params, smartLibMetadata.params) && Intrinsics.areEqual(this.ssaiEnabled, smartLibMetadata.ssaiEnabled);
    }

    @Override
    public final int hashCode() {
        // params must be non-null here; with ssaiEnabled TRUE, the hash is 31 times the list hash
        // plus 1231, and a null flag adds 0.
        int hashCode = this.params.hashCode() * 31;
        Boolean bool = this.ssaiEnabled;
        return hashCode + (bool == null ? 0 : bool.hashCode());
    }

    @Override
    public final String toString() {
        return "SmartLibMetadata(params=" + this.params + ", ssaiEnabled=" + this.ssaiEnabled + ")";
    }
}
