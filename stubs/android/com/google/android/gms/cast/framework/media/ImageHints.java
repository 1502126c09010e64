// Stand-in for the Google Cast framework (not served here): what an image is picked for.
package com.google.android.gms.cast.framework.media;

public class ImageHints {
    private final int type;

    /**
     * Real hints also take width and height.
     */
    public ImageHints(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
