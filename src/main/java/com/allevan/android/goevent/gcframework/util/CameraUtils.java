package com.allevan.android.goevent.gcframework.util;

import android.hardware.Camera;

/** What the device's cameras allow. */
public final class CameraUtils {

    private CameraUtils() {
    }

    /** Whether the device has the camera with this id (0 is the first one). */
    @SuppressWarnings("deprecation")
    public static boolean isCameraAvailable(int cameraId) {
        return cameraId >= 0 && cameraId < Camera.getNumberOfCameras();
    }
}
