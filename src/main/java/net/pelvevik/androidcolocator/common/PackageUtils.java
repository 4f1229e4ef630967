package net.pelvevik.androidcolocator.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package manager helpers.
 */
public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
