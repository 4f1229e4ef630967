/*
 * Converts a target surface rotation to degrees, or uses the view's display rotation when the
 * target is -1. A view with no display yields 0.
 */
package net.pelvevik.androidcolocator.k0;

import android.view.Display;
import android.view.View;

import androidx.camera.core.impl.utils.CameraOrientationUtil;

final class RotationUtil {

    static float getDisplayRotation(View view) {
        Display display = view.getDisplay();
        if (display == null) return 0f;

        return CameraOrientationUtil.surfaceRotationToDegrees(display.getRotation());
    }

    static float getRotationDegrees(View view, int targetRotation) {
        if (targetRotation != -1) return CameraOrientationUtil.surfaceRotationToDegrees(targetRotation);

        return getDisplayRotation(view);
    }
}
