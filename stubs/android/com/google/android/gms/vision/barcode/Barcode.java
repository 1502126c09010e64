// Stand-in for Google Play services Vision's Barcode (not served here): a decoded code's text.
package com.google.android.gms.vision.barcode;

/**
 * Decoded text; displayValue always equals rawValue here.
 */
public class Barcode {
    public static final int QR_CODE = 256;

    public final int format;
    public final String rawValue;
    public final String displayValue;

    public Barcode(int format, String rawValue) {
        this.format = format;
        this.rawValue = rawValue;
        this.displayValue = rawValue;
    }
}
