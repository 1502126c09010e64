// Stand-in for Google Play services Vision (play-services-vision is not served here): one camera
// frame, as grey-scale (NV21) bytes with its size.
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {
    private ByteBuffer data;
    private int width;
    private int height;

    public ByteBuffer getGrayscaleImageData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        /**
         * The format is ignored; the real builder accepts only NV16, NV21 and YV12.
         */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.data = data;
            frame.width = width;
            frame.height = height;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
