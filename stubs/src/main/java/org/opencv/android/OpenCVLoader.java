// Stand-in for OpenCV's Android OpenCVLoader (no JVM build of OpenCV has it): loads the native library that the
// org.openpnp:opencv jar carries for this machine.
package org.opencv.android;

public class OpenCVLoader {

    public static boolean initDebug() {
        nu.pattern.OpenCV.loadLocally();
        return true;
    }
}
