/*
 * Stand-in for com.google.android.gms.vision.Detector (Google Mobile Vision). The Play-services
 * detector doesn't exist here; this keeps what the app uses: setProcessor(Processor), the
 * Processor callbacks and Detections.getDetectedItems().
 *
 * What the camera sees is supplied by the run or test through CameraSource.presentCode; the
 * started CameraSource passes it to its detector, which finds its items in it (detect) and hands
 * them to the app's Processor.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** The items this detector finds in what the camera sees; empty when it finds none. */
    protected abstract SparseArray<T> detect(String seen);

    void receiveFrame(String seen) {
        Processor<T> p = processor;
        if (p != null) {
            p.receiveDetections(new Detections<T>(detect(seen)));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
