// Stand-in for Google Play services Vision's BarcodeDetector (not served here). It decodes QR
// codes with ZXing (com.google.zxing:core), from the frame's grey-scale bytes.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;

/**
 * At most one QR code per frame, keyed by its text's hash; other formats find nothing and the
 * Builder ignores its Context, unlike Play services Vision, which reads many formats and codes.
 */
public class BarcodeDetector extends Detector<Barcode> {
    private final int formats;
    private final QRCodeReader reader = new QRCodeReader();

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        if ((formats & Barcode.QR_CODE) == 0 || frame.getGrayscaleImageData() == null) {
            return found;
        }
        ByteBuffer buffer = frame.getGrayscaleImageData();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                bytes, frame.getWidth(), frame.getHeight(), 0, 0, frame.getWidth(), frame.getHeight(), false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            found.put(result.getText().hashCode(), new Barcode(Barcode.QR_CODE, result.getText()));
        } catch (NotFoundException | ChecksumException | FormatException e) {
            // No readable code in this frame.
        }
        return found;
    }

    public static class Builder {
        private int formats = Barcode.QR_CODE;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
