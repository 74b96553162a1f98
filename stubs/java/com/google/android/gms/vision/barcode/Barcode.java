/*
 * Stand-in for com.google.android.gms.vision.barcode.Barcode (Google Mobile Vision). Only what the
 * app uses: ALL_FORMATS and the displayValue of a detected code.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int ALL_FORMATS = 0;

    public String displayValue;

    Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
