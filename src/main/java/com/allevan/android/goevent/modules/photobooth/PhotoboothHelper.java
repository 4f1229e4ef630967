package com.allevan.android.goevent.modules.photobooth;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Where the photos that the user takes for an album are kept. */
public final class PhotoboothHelper {

    private PhotoboothHelper() {
    }

    /** A new photo's file in the app's pictures folder, named by the time it is taken. */
    public static String getPhotoFilePath(Context context, long timeInMillis) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photobooth");
        return new File(dir, timeInMillis + ".jpg").getAbsolutePath();
    }
}
