package net.pelvevik.androidcolocator.camera;

import android.hardware.camera2.CameraCaptureSession;

import androidx.camera.core.impl.CameraCaptureCallback;

/**
 * Holds a Camera2 capture callback where a CameraX capture callback is expected.
 */
final class CaptureCallbackWrapper extends CameraCaptureCallback {

    private final CameraCaptureSession.CaptureCallback captureCallback;

    private CaptureCallbackWrapper(CameraCaptureSession.CaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }

    static CaptureCallbackWrapper wrap(CameraCaptureSession.CaptureCallback captureCallback) {
        return new CaptureCallbackWrapper(captureCallback);
    }
}
