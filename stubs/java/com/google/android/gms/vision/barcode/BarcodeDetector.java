/*
 * Stand-in for com.google.android.gms.vision.barcode.BarcodeDetector (Google Mobile Vision). The
 * Play-services detector doesn't exist here; this keeps what the app calls: the Builder with
 * setBarcodeFormats (accepted, no effect) and build().
 *
 * What the camera sees (CameraSource.presentCode) is taken as one code carrying that text;
 * an empty or null text is a frame with no code.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    @Override
    protected SparseArray<Barcode> detect(String seen) {
        SparseArray<Barcode> barcodes = new SparseArray<Barcode>();
        if (seen != null && !seen.isEmpty()) {
            barcodes.append(0, new Barcode(seen));
        }
        return barcodes;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
