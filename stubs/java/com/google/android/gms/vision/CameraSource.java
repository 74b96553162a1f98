/*
 * Stand-in for com.google.android.gms.vision.CameraSource (Google Mobile Vision). There is no
 * camera device here; this keeps what the app calls: the Builder with its settings, start(holder),
 * stop(), release() and CAMERA_FACING_BACK. The settings are accepted and have no effect.
 *
 * What the camera sees is the host's part: a run or test calls presentCode(text) while a source
 * is started (between start and stop), and the text goes to that source's detector, and from
 * there to the app's Processor. The real camera delivers frames on its own thread; here the
 * detections arrive on the thread that calls presentCode.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;

    private static CameraSource started;

    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (CameraSource.class) {
            started = this;
        }
        return this;
    }

    public void stop() {
        synchronized (CameraSource.class) {
            if (started == this) {
                started = null;
            }
        }
    }

    /** Stops the source for good; the real one also frees its detector here. */
    public void release() {
        stop();
    }

    /**
     * Shows text (a code's value) to the started camera. Returns false, delivering nothing, when
     * no camera is started. An empty text is a frame with no code in it.
     */
    public static boolean presentCode(String text) {
        CameraSource source;
        synchronized (CameraSource.class) {
            source = started;
        }
        if (source == null) {
            return false;
        }
        source.detector.receiveFrame(text);
        return true;
    }

    public static class Builder {

        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
